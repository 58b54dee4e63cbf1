/*
 * Stores Roku devices in the device table. A device with a serial counts as discovered: it is
 * matched by serial, and only its serial and name are written. A device without a serial is
 * manual: it is stored with its URL and matched by row id.
 */
package com.zallezo.rokucast.db;

import android.content.Context;
import android.database.Cursor;

import com.zallezo.rokucast.RokuDevice;

import java.util.ArrayList;
import java.util.List;

public class DbDevice extends DbAccess
{
	public DbDevice(Context context)
	{
		super(context);
	}

	private void insert(RokuDevice dev) 
	{
		StringBuilder sql = new StringBuilder();
		
		if (dev.getSerial() == null)
		{
			sql.append("insert into device (snum, url, name) values (");
			// The serial is always null on this branch, so quote returns null and the SQL receives
			// the literal NULL.
			sql.append(quote(dev.getSerial())).append(separator);
			sql.append(quote(dev.getLocation())).append(separator);
			sql.append(quote(dev.getName())).append(")");
		}
		else 
		{
			sql.append("insert into device (snum, name) values (");
			sql.append(quote(dev.getSerial())).append(separator);
			sql.append(quote(dev.getName())).append(")");
		}
		db.execSQL(sql.toString());
	}
	
	public void delete(RokuDevice item)
	{
		StringBuilder sql = new StringBuilder();
		
		if (item.getSerial() == null)
		{
			sql.append("delete from device where id =");
			sql.append(item.getId());
		}
		else
		{
			sql.append("delete from device where snum=");
			sql.append(quote(item.getSerial()));
		}
		db.execSQL(sql.toString());
	}

	private void update(RokuDevice dev) 
	{
		StringBuilder sql = new StringBuilder();
		
		if (dev.getSerial() == null)
		{
			sql.append("update device set name=").append(quote(dev.getName()));
			sql.append(separator).append("url=").append(quote(dev.getLocation()));
			sql.append(" where id=").append(dev.getId());
		}
		else
		{
			sql.append("update device set name=").append(quote(dev.getName()));
			sql.append(" where snum=").append(quote(dev.getSerial()));
		}
		db.execSQL(sql.toString());
	}

	public void save(RokuDevice device) 
	{
		// A row is inserted only for an id of -1 that getAll does not already contain, by
		// RokuDevice equality. Otherwise the row is updated, matched by serial or by id.
		if (device.getId() == -1  && !getAll().contains(device))
		{
			this.insert(device);
		} 
		else
		{
			this.update(device);
		}
	}

	public void deleteAll()
	{
		String sql = "delete from device";
		db.execSQL(sql);
	}

	public List<RokuDevice> getAll() 
	{
		List<RokuDevice> list = new ArrayList<RokuDevice>();
		Cursor cursor = db.rawQuery("select * from device order by name", null);
		if (cursor.moveToFirst()) 
		{
			while (!cursor.isAfterLast()) 
			{
				// The columns arrive in table order: id, snum, url, name.
				list.add(new RokuDevice(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3)));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
}
