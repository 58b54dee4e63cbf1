package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * The step count is the stored position minus the tapped position. Stored 3 and tapped 1 calls
 * goBackOrForward(2), and stored 1 and tapped 3 gives -2.
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
	// Constructor.
	HistoryItemClickListener(MainAct parent, AlertDialog dialog, int position)
	{
		this.activity = parent;
		this.dialog = dialog;
		this.position = position;
	}
	
	// OnItemClickListener Implementation.
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Hide the History Dialog.
		this.dialog.dismiss();

		// Go Forward or Backward to the Selected History Position.
		this.activity.currentTab.goBackOrForward(this.position - position);
	}
	
	/** The Main Activity */
	final MainAct activity;
	
	/** The Dialog showing the History List */
	final AlertDialog dialog;
	
	/** The Position Selected on the History List */
	final int position;
}
