/*
 * Dispatches the main popup menu. Devices, help and settings open their activities, history opens
 * for a result, and exit calls MainAct.exitApp. Bookmarks and tabs each show their pane in place
 * of the web pane and set a matching visibility flag.
 */
package com.zallezo.rokucast.acts;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.zallezo.rokucast.R;

class MainMenuListener implements PopupMenu.OnMenuItemClickListener
{
	final MainAct activity;

	MainMenuListener(MainAct act) { activity = act; }

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{

		switch (item.getItemId())
		{
			case R.id.mnuDevices:
			{
				Intent intent = new Intent(activity, DeviceAct.class);
				activity.startActivity(intent);
			}
			break;
			case R.id.mnuHistory:
			{
				Intent intent = new Intent(activity, HistoryAct.class);
				// MainAct's onActivityResult receives ACTIVITY_HISTORY when history closes.
				activity.startActivityForResult(intent, MainAct.ACTIVITY_HISTORY);
			}
			break;
			case R.id.mnuBkmarks:
			{
				// The flag is set together with the pane so MainAct can tell the bookmark pane is
				// showing; only the web pane is hidden here.
				activity.bookmarksVisible = true;
				activity.bookmarkPane.setVisibility(View.VISIBLE);
				activity.webPane.setVisibility(View.GONE);
			}
			break;
			case R.id.mnuHelp:
			{
				Intent intent = new Intent(activity, HelpAct.class);
				activity.startActivity(intent);
			}
			break;
			case R.id.mnuSettings:
			{
				Intent intent = new Intent(activity, SettingsAct.class);
				activity.startActivity(intent);
			}
			break;
			case R.id.mnuExit:
                activity.exitApp();
			break;
			case R.id.mnuTabs:
				// As with bookmarks, the flag and the pane visibility change together, and the
				// bookmark pane is left as it is.
				activity.tabsVisible = true;
				activity.tabPane.setVisibility(View.VISIBLE);
				activity.webPane.setVisibility(View.GONE);
			break;
		}

		// Returns true for every item, so the click counts as handled even for ids not listed.
		return true;
	}
}
