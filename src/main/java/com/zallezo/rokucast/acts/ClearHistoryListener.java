package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

/**
 * Listener for choosing to clear browser history
 */
class ClearHistoryListener implements DialogInterface.OnClickListener {

	/**
	 * Reference to parent activity
	 */
	final HistoryAct activity;

	/**
	 * Constructor
	 * @param activity reference to HistoryAct
	 */
	ClearHistoryListener(HistoryAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// DeleteAllHistoryTask is an inner class of HistoryAct, so it needs the activity instance. The
		// button index is ignored.
		activity.new DeleteAllHistoryTask().execute();
	}

}
