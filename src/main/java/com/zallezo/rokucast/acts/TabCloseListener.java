package com.zallezo.rokucast.acts;

import android.view.View;

/**
 * Listener for closing a tab in the tab drawer
 */
class TabCloseListener implements View.OnClickListener {

	/**
	 * Reference to TabAdapter
	 */
	final TabAdapter adapter;
	/**
	 * Tag for tab position
	 */
	final int position;

	/**
	 * Constructor
	 * @param adapter reference to the TabAdapter
	 * @param position position of the tab
	 */
	TabCloseListener(TabAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is taken when the row is bound. A new listener replaces this one on every
		// getView call.
		adapter.activity.closeTab(position);
	}

}
