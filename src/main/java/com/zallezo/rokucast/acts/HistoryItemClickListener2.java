/*
 * Opens the clicked row's address in the current tab and switches to the web pane. The row
 * position indexes MainAct.bookmarks, so the list must share that order.
 */
package com.zallezo.rokucast.acts;

import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener2 implements AdapterView.OnItemClickListener
{
    final MainAct activity;

    HistoryItemClickListener2(MainAct act) { activity = act; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        activity.currentTab.loadUrl(activity.bookmarks.get(position).getAddress());
        activity.showWebPane();
    }
}
