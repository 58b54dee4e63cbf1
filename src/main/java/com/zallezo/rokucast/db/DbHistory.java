/*
 * Records visited pages in the history table, one row per address: save checks for a row with that
 * address and either updates its name and last visit or inserts a new row. Icons go to separate
 * PNG files in private storage, named in the entry's description field, and are removed on delete.
 * Methods that run SQL need open called first.
 */
package com.zallezo.rokucast.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.zallezo.rokucast.HistoryEntry;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbHistory extends DbAccess {

	private Context context;
	
	public DbHistory(Context context) {
		super(context);
		this.context = context;
	}

	private void deleteIcon(HistoryEntry item)
	{
		String fname = item.getDescription();
		
		if (fname != null)
		{
			this.context.deleteFile(fname);
		}
	}
	
	private boolean exists(HistoryEntry entry) {
		// A bound parameter is used here instead of quote, and the hist_adrs_idx index on adrs
		// serves this lookup.
		Cursor cursor = db.rawQuery(
				"select id from history where adrs = ?",
				new String[] { entry.getAddress() });
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
	
	private void insert(HistoryEntry item)
	{
		this.saveIcon(item);
		
		String sql = "insert into history"
				+ " (name, adrs, iconFile, lastVisit)" + " values ("
				+ quote(item.getName()) + separator
				+ quote(item.getAddress()) + separator
				+ quote(item.getDescription()) + separator
				+ item.getTimestamp() + ")";
		db.execSQL(sql);
	}

	private void saveIcon(HistoryEntry item) {
		if (item.getIcon() != null)
		{
			try 
			{
				String fname = "fav_" + (new Date()).getTime() + ".png";
				// The file is named from the current time in milliseconds; the quality value 90
				// has no effect on PNG output.
				FileOutputStream outs = this.context.openFileOutput(fname, Context.MODE_PRIVATE);
				item.getIcon().compress(Bitmap.CompressFormat.PNG, 90, outs);
				outs.close();
				item.setDescription(fname);
			}
			catch (Exception ex)
			{
				Log.e("ROKUCAST", "DbHistory.insertHistory", ex);
			}
		}
	}
	
	private void update(HistoryEntry item) 
	{
		// Only the name and lastVisit change; the stored icon file and the address stay as they
		// were.
		String sql = "update history set" 
				+ " name=" + quote(item.getName()) + separator 
				+ "lastVisit=" + item.getTimestamp() 
			    + " where adrs=" + quote(item.getAddress());
		db.execSQL(sql);
	}

	public void delete(HistoryEntry item)
	{
		this.deleteIcon(item);
		String sql = "delete from history where adrs =" + quote(item.getAddress());
		db.execSQL(sql);
	}
	
	public void deleteAll(List<HistoryEntry> list)
	{
		for (HistoryEntry entry : list)
		{
			this.deleteIcon(entry);
		}
		String sql = "delete from history";
		db.execSQL(sql);
	}
	
	public void save(HistoryEntry visit) 
	{
		if (this.exists(visit)) 
		{
			this.update(visit);
		}
		else
		{
			this.insert(visit);
		}
	}

	public List<HistoryEntry> getAll() 
	{
		List<HistoryEntry> list = new ArrayList<HistoryEntry>();
		Cursor cursor = db.rawQuery("select * from history order by name", null);
		if (cursor.moveToFirst()) 
		{
			while (!cursor.isAfterLast()) 
			{
				// The columns arrive in table order, with lastVisit read as a long.
				list.add(new HistoryEntry(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getLong(4)));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public void updateIcon(HistoryEntry entry) 
	{
		this.saveIcon(entry);
		// If the icon write fails, the description is unchanged, so the old file name or NULL is
		// written again.
		String sql = "update history set iconFile=" + quote(entry.getDescription()) + " where adrs=" + quote(entry.getAddress());
		db.execSQL(sql);
	}
}
