/*
 * Dialog button handler that only records the EULA as accepted, through the main activity's util
 * helper.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener
{
	// Constructor.
	ReloadClickListener(MainAct parent)
	{	
		this.activity = parent;
	}
	
	// Dialog Click Implementation.
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.util.saveEulaAccepted(this.activity, true);
	}

	/** The Main Activity */
	final MainAct activity;
	
}
