/*
 * Dialog button handler that sets RATE_NO_ASK to true in the default shared preferences; commit
 * writes synchronously, so the flag is stored before the click returns.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class RateNeverListener implements DialogInterface.OnClickListener
{
	// Constructor.
	RateNeverListener(MainAct parent)
	{	
		this.activity = parent;
	}
	
	// Dialog Click Implementation.
	public void onClick(DialogInterface dialog, int which)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
		prefs.edit().putBoolean("RATE_NO_ASK", true).commit();
	}

	/** The Main Activity */
	final MainAct activity;
}
