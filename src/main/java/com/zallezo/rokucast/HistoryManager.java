/*
 * Keeps one process-wide in-memory list of history entries and mirrors every change to DbHistory
 * through AsyncTasks. load stores the Context that every task later uses, so it must run before
 * any add, update or clear call. add and update calls change the list at once and then queue a
 * background save. Entries are matched by address through ListItem.equals.
 */
package com.zallezo.rokucast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.zallezo.rokucast.db.DbHistory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryManager {
	private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();
	private Context context;

	private static HistoryManager instance;

	private HistoryManager() {

	}

	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static HistoryManager getInstance() {
		if (instance == null)
			instance = new HistoryManager();
		return instance;
	}

	public List<HistoryEntry> getEntries() {
		return entries;
	}

	public void load(Context c) {
		context = c;
		new LoadHistoryTask().execute();
	}

	public void addEntry(String address) {
		upsertEntry(new HistoryEntry(address, (new Date()).getTime()));
	}

	public void addEntry(String address, Bitmap icon) {
		upsertEntry(new HistoryEntry(address, icon, (new Date()).getTime()));
	}

	public void addEntry(String address, String name) {
		upsertEntry(new HistoryEntry(address, name, (new Date()).getTime()));
	}

	public void addEntry(String address, String name, Bitmap icon) {
		upsertEntry(new HistoryEntry(address, name, icon, (new Date()).getTime()));
	}

	/**
	 * A matching address only gets a fresh timestamp and keeps its stored name and icon, so the
	 * new object's name and icon are dropped. Matching calls the new entry's equals, so an entry
	 * with a null address never matches and is appended each time.
	 */
	private void upsertEntry(HistoryEntry e) {
		if (entries.contains(e)) {
			HistoryEntry tmp = entries.get(entries.indexOf(e));
			tmp.setTimestamp((new Date()).getTime());
			new SaveEntryTask().execute(tmp);
		} else {
			entries.add(e);
			new SaveEntryTask().execute(e);
		}
	}

	// Returns true when no matching entry could be updated.
	public boolean updateIcon(String address, Bitmap icon) {
		boolean result = false;
		if (icon == null || address == null || !entries.contains(new HistoryEntry(address))) {
			result = true;
		} else {
			HistoryEntry tmp = entries.get(entries.indexOf(new HistoryEntry(address)));

			// An icon is stored only if the entry has none yet; otherwise the call changes nothing
			// but still returns false.
			if (tmp.getIcon() == null) {
				tmp.setIcon(icon);
				new UpdateIconTask().execute(tmp);
			}
		}
		return result;
	}

	// Returns true when no matching entry could be updated.
	public boolean updateName(String address, String name) {
		boolean result = false;
		if (name == null || address == null || !entries.contains(new HistoryEntry(address))) {
			result = true;
		} else {
			HistoryEntry tmp = entries.get(entries.indexOf(new HistoryEntry(address)));

			// Unlike updateIcon, this always overwrites the name and saves the whole entry again.
			tmp.setName(name);
			new SaveEntryTask().execute(tmp);
		}
		return result;
	}

	public void clearAll() {
		new DeleteAllTask().execute();
	}

	private class DeleteAllTask extends AsyncTask<HistoryEntry, Void, Void> {

		@Override
		protected Void doInBackground(HistoryEntry... params) {
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				// Passes the live list so those rows can be deleted; the list itself is cleared
				// only afterwards, on the UI thread.
				db.deleteAll(entries);
				db.close();

			} catch (Exception e) {
				Log.e("ROKUCAST", "HistoryManager.DeleteAllTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void response) {
			// Runs whether or not the delete succeeded, because doInBackground catches the
			// exception.
			entries.clear();
		}
	}

	private class SaveEntryTask extends AsyncTask<HistoryEntry, Void, Void> {

		@Override
		protected Void doInBackground(HistoryEntry... params) {
			DbHistory db = new DbHistory(context);
			try {
				db.open();
				db.save(params[0]);
				db.close();
			} catch (Exception e) {
				Log.e("ROKUCAST", "HistoryManager.SaveHistoryTask", e);
				// Closes the database on the failure path too.
				db.close();
			}
			return null;
		}
	}

	private class UpdateIconTask extends AsyncTask<HistoryEntry, Void, Void> {

		@Override
		protected Void doInBackground(HistoryEntry... params) {
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				db.updateIcon(params[0]);
				db.close();
			} catch (Exception e) {
				Log.e("ROKUCAST", "HistoryManager.UpdateHistoryIconTask", e);
			}
			return null;
		}
	}

	private class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
		private List<HistoryEntry> results = new ArrayList<HistoryEntry>();

		private void loadIcons() {
			FileInputStream fis;
			for (HistoryEntry entry : results) {
				// The description names a file in app-private storage whose bytes are decoded as
				// the icon. Entries without a description keep a null icon, and a failed read is
				// logged and skipped.
				if (entry.getDescription() != null) {
					try {
						fis = context.openFileInput(entry.getDescription());
						entry.setIcon(BitmapFactory.decodeStream(fis));
						fis.close();
					} catch (IOException e) {
						Log.e("ROKUCAST", "HistoryManager.loadFavIcons", e);
					}
				}
			}
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = true;
			try {
				DbHistory db = new DbHistory(context);
				db.open();
				results = db.getAll();
				db.close();
				loadIcons();

			} catch (Exception e) {
				result = false;
				Log.e("ROKUCAST", "HistoryManager.GetHistoryTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Replaces the list only on success, so entries added while loading was running are
			// discarded; on failure the current list is kept. addAll copies the references, so
			// clearing results afterwards leaves entries intact.
			if (result) {
				entries.clear();
				entries.addAll(results);
				results.clear();
			}
		}
	}
}
