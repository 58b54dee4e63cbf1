/*
 * Shows the browsing history from HistoryManager as a sorted list, with a context menu to delete
 * one entry, delete all, or bookmark an entry. history holds the entries, and items is a sorted
 * copy that backs the adapter; each change to history is followed by reloadItems and
 * notifyDataSetChanged. Deletions run in AsyncTasks that remove rows from DbHistory in the
 * background and update the in-memory lists on the UI thread afterwards. Bookmarking is handed to
 * the MainAct kept in App.
 */
package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallezo.rokucast.App;
import com.zallezo.rokucast.HistoryEntry;
import com.zallezo.rokucast.HistoryManager;
import com.zallezo.rokucast.ListItem;
import com.zallezo.rokucast.R;
import com.zallezo.rokucast.db.DbHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryAct extends Activity
{
	private ListView listView;
	private List<HistoryEntry> history;
	private HistoryAdapter adapter;
	/**
	 * reloadItems refills this list in place and never replaces the object passed to the adapter.
	 */
	List<HistoryEntry> items = new ArrayList<HistoryEntry>();
	private MainAct mainAct;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hist_act);

		mainAct = ((App)getApplication()).mainActivity;

		history = HistoryManager.getInstance().getEntries();
		reloadItems();

		adapter = new HistoryAdapter(this, R.layout.hist_list_itm, items);
		listView = (ListView)findViewById(R.id.hList);
		// hStatus is shown in place of the list whenever items is empty.
		listView.setEmptyView(findViewById(R.id.hStatus));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new HistoryItemClickListener3(this));

		registerForContextMenu(listView);
	}

	private void reloadItems()
	{
		items.clear();
		items.addAll(history);
		// Sorting uses HistoryEntry's natural ordering.
		Collections.sort(items);
	}
	
	private void confirmDeleteAll()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Confirmation goes to ClearHistoryListener; the no button has no listener, so it only
		// dismisses the dialog.
		builder.setPositiveButton(R.string.yes,
			new ClearHistoryListener(this));
		builder.setNegativeButton(R.string.no, null);
		builder.setTitle(R.string.delete_all_hist);
		builder.setMessage(R.string.you_sure);
		builder.show();
	}

	/**
	 * Takes a View so it can serve as a click handler; the view itself is not used.
	 */
	public void close(View view)
	{
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (v.getId() == R.id.hList)
		{
			menu.setHeaderTitle(R.string.history);
			getMenuInflater().inflate(R.menu.ctx_hist_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int pos = info.position;
		// info.position indexes the sorted items list, not history, so the address is what finds
		// the entry in history.
		String adrs = items.get(pos).getAddress();

		switch (item.getItemId())
		{
			case R.id.mnuDeleteHist:
				// A fresh entry built from the address is matched through contains and indexOf,
				// which rely on HistoryEntry's equals; if nothing matches, nothing is deleted.
				HistoryEntry he = new HistoryEntry(adrs);
				if (history.contains(he))
					new DeleteHistoryTask().execute(history.get(history.indexOf(he)));
				break;
			case R.id.mnuAddBkHist:
				if (mainAct.isBookmarked(adrs))
					Toast.makeText(HistoryAct.this, R.string.bk_exists, Toast.LENGTH_SHORT).show();
				else
				{
					// Name, address and icon of the row are copied into a ListItem for MainAct's
					// bookmark editor, and this activity then finishes.
					ListItem li = new ListItem(items.get(pos).getName(), adrs, items.get(pos).getIcon());
					mainAct.openBookmarkEditor(li);
					finish();
				}
				break;
			case R.id.mnuDeleteAllHist:
				confirmDeleteAll();
				break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}

	/**
	 * Deletes every entry in history from the database; the entries argument is ignored.
	 */
	class DeleteAllHistoryTask extends AsyncTask<HistoryEntry, Void, Void>
	{
		private ProgressDialog progress;

		@Override
		protected void onPreExecute()
		{
			progress = new ProgressDialog(HistoryAct.this);
			progress.setIcon(0);
			progress.setMessage(getString(R.string.deleting_all_hist));
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(HistoryEntry... entries)
		{
			try
			{
				DbHistory db = new DbHistory(HistoryAct.this);
				db.open();
				db.deleteAll(history);
				db.close();
			}
			catch (Exception ex)
			{
				// Database errors are only logged, and onPostExecute still clears the in-memory
				// history.
				Log.e("ROKUCAST", "HistoryAct.DeleteAllHistoryTask", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// history is cleared before reloadItems, so the rebuilt items list is empty.
			history.clear();
			reloadItems();
			adapter.notifyDataSetChanged();
			progress.dismiss();
		}
	}

	private class DeleteHistoryTask extends AsyncTask<HistoryEntry, Void, Void>
	{
		private ProgressDialog progress;
		/**
		 * This is set in doInBackground and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		private HistoryEntry entry;

		@Override
		protected void onPreExecute()
		{
			progress = new ProgressDialog(HistoryAct.this);
			progress.setIcon(0);
			progress.setMessage(getString(R.string.deleting_hist));
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(HistoryEntry... entries)
		{
			try
			{
				DbHistory db = new DbHistory(HistoryAct.this);
				db.open();
				// Only the first entry passed to execute is deleted.
				entry = entries[0];
				db.delete(entry);
				db.close();
			}
			catch (Exception ex)
			{
				// Errors are only logged; onPostExecute still removes entry, which stays null if
				// the failure came before it was read.
				Log.e("ROKUCAST", "HistoryAct.DeleteHistoryTask", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			history.remove(entry);
			reloadItems();
			adapter.notifyDataSetChanged();
			progress.dismiss();
		}
	}
}
