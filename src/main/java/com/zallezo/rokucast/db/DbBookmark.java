/*
 * Stores bookmarks as rows of the bookmark table, with each icon written as a separate PNG in the
 * app's private files and referenced by file name. The item's description field carries that file
 * name: saveIcon sets it, and deleteIcon removes the named file before a row is updated or
 * deleted. save chooses insert or update from the id, where -1 marks an unsaved item. Methods that
 * run SQL need open called first.
 */
package com.zallezo.rokucast.db;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.zallezo.rokucast.ListItem;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbBookmark extends DbAccess {

	private Context context;
	
	public DbBookmark(Context context) {
		super(context);
		this.context = context;
	}

	private void deleteIcon(ListItem item)
	{
		String fname = item.getDescription();
		
		if (fname != null)
		{
			this.context.deleteFile(fname);
		}
	}
	
	private void insert(ListItem item)
	{
		this.saveIcon(item);

		String sql = "insert into bookmark" + " (name, adrs, iconFile)"
				+ " values (" + quote(item.getName()) + separator
				+ quote(item.getAddress()) + separator
				+ quote(item.getDescription()) + ")";
		db.execSQL(sql);
	}

	private void saveIcon(ListItem item) {
		if (item.getIcon() != null)
		{
			try 
			{
				// The file is named from the current time in milliseconds; the quality value 90
				// has no effect on PNG output.
				String fname = "fav_" + (new Date()).getTime() + ".png";
				FileOutputStream outs = this.context.openFileOutput(fname, Context.MODE_PRIVATE);
				item.getIcon().compress(Bitmap.CompressFormat.PNG, 90, outs);
				outs.close();
				item.setDescription(fname);
			}
			catch (Exception ex)
			{
				// On failure the description is left unchanged, so the row stores the previous
				// file name or NULL.
				Log.e("ROKUCAST", "DbBookmark.insertBookmark", ex);
			}
		}
	}
	
	private void update(ListItem item) 
	{
		deleteIcon(item);
		
		// The icon file is deleted and iconFile set to NULL, so an edited bookmark has no icon
		// until updateIcon is called.
		String sql = "update bookmark set" + " name=" + quote(item.getName())
				+ separator + "adrs=" + quote(item.getAddress()) + separator
				+ "iconFile=" + quote(null) + " where id=" + item.getId();
		db.execSQL(sql);
	}

	public void delete(ListItem item)
	{
		deleteIcon(item);
		String sql = "delete from bookmark where id =" + item.getId();
		db.execSQL(sql);
	}

	public void deleteAll(List<ListItem> list)
	{
		for (ListItem li : list)
		{
			deleteIcon(li);
		}
		
		String sql = "delete from bookmark";
		db.execSQL(sql);
	}

	
	public void save(ListItem favorite) 
	{
		if (favorite.getId() == -1) 
		{
			this.insert(favorite);
		} 
		else 
		{
			this.update(favorite);
		}
	}

	public List<ListItem> getAll() 
	{
		List<ListItem> list = new ArrayList<ListItem>();
		Cursor cursor = db.rawQuery("select * from bookmark order by name", null);
		if (cursor.moveToFirst()) 
		{
			while (!cursor.isAfterLast()) 
			{
				// select * returns the columns in table order: id, name, adrs, iconFile.
				list.add(new ListItem(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3)));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public void updateIcon(ListItem favorite) 
	{
		this.saveIcon(favorite);
		String sql = "update bookmark set iconFile=" + quote(favorite.getDescription()) + " where id=" + favorite.getId();
		db.execSQL(sql);
	}


}
