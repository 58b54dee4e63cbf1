package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Listens for clicks on list items in the HistoryAct
 */
class HistoryItemClickListener3 implements AdapterView.OnItemClickListener {

	/**
	 * Reference to parent activity
	 */
	final HistoryAct activity;

	/**
	 * Constructor
	 * @param activity reference to HistoryAct
	 */
	HistoryItemClickListener3(HistoryAct activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The "HIST_URL" key must match the key the calling activity reads. The position indexes
		// activity.items, so that list must match the rows shown.
		data.putExtra("HIST_URL", activity.items.get(position).getAddress());
		activity.setResult(Activity.RESULT_OK, data);
		// The result is set before finish() so the caller receives it.
		activity.finish();
	}

}
