package com.zallezo.rokucast.acts;

import android.view.View;

/**
 * Listener for clicking a tab
 */
class TabSelectListener implements View.OnClickListener {

	/**
	 * Reference to adapter
	 */
	final TabAdapter adapter;
	/**
	 * Tag for position of tab
	 */
	final int position;

	/**
	 * Constructor
	 * @param adapter reference to TabAdapter
	 * @param position position of the tab
	 */
	TabSelectListener(TabAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The position is fixed at construction. TabAdapter builds a new listener on every bind,
		// so it matches the row's current tab.
		adapter.activity.switchToTabAt(position);
	}

}
