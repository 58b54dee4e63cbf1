/*
 * Dialog button handler that records the EULA as not accepted through the main activity's util
 * helper, then finishes that activity.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener
{
	// Constructor.
	ExitClickListener(MainAct parent)
	{	
		this.activity = parent;
	}
	
	// Dialog Click Implementation.
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.util.saveEulaAccepted(this.activity, false);
		this.activity.finish();
	}

	/** The Main Activity */
	final MainAct activity;
	
}
