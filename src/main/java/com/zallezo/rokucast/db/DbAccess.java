/*
 * Base class for the table helpers. It wraps one SQLiteOpenHelper for rokucast.db at version 1,
 * whose onCreate builds the bookmark, history and device tables and seeds three starter bookmarks.
 * Subclasses must call open before any query, since db is only set there, and call close
 * afterwards.
 */
package com.zallezo.rokucast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbAccess
{
	private DbOpenHelper helper;
	protected SQLiteDatabase db;
	protected final String separator = ", ";

	public DbAccess(Context context)
	{
		this.helper = new DbOpenHelper(context);
	}

	/**
	 * Wraps text in single quotes for SQL and doubles any inner quotes, so it's becomes 'it''s'. A
	 * null input comes back null, which prints as NULL when concatenated.
	 */
	protected String quote(String data)
	{
		return (data == null) ? null : "'" + data.replaceAll("'", "''") + "'";
	}
	
	public void open()
	{
		db = helper.getWritableDatabase();
		// SQLite enforces foreign keys per connection, so they are switched on at every open.
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	public void close()
	{
		this.helper.close();
	}

	private class DbOpenHelper extends SQLiteOpenHelper
	{
		public DbOpenHelper(Context context)
		{
			super(context, "rokucast.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase sdb)
		{
			sdb.execSQL("create table bookmark (" 
					+ "id integer primary key autoincrement, " 
					+ "name text, " 
					+ "adrs text, " 
					+ "iconFile text)");
			sdb.execSQL("insert into bookmark (name, adrs) values (\"Archive.org - Popeye for President\", \"https://archive.org/details/Popeye_forPresident\")");
			sdb.execSQL("insert into bookmark (name, adrs) values (\"Mazwai\", \"http://mazwai.com/#/grid\")");
			sdb.execSQL("insert into bookmark (name, adrs) values (\"MSN Video\", \"http://www.msn.com/en-us/video\")");
			sdb.execSQL("create table history (" 
					+ "id integer primary key autoincrement, " 
					+ "name text, " 
					+ "adrs text, " 
					+ "iconFile text, " 
					+ "lastVisit integer)");
			sdb.execSQL("create index hist_adrs_idx on history (adrs)");
			sdb.execSQL("create table device ("
					+ "id integer primary key autoincrement, "
					+ "snum text, "
					+ "url text, "
					+ "name text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion)
		{
		}
	}
}
