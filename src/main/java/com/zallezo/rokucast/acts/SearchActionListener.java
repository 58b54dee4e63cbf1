/*
 * Keyboard action handler for a text field: only the IME Go action loads the typed text through
 * the main activity, and only then is the event reported as handled.
 */
package com.zallezo.rokucast.acts;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchActionListener implements TextView.OnEditorActionListener 
{
	//Constructor.
	SearchActionListener(MainAct activity)
	{
		this.activity = activity;
	}
	
	// OnEditorActionListener Implementation.
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		boolean handled = false;
		
		if (actionId == EditorInfo.IME_ACTION_GO)
		{
			this.activity.loadTypedUrl(v);
			handled = true;
		}
		
		return handled;
	}
	
	/** The Main Activity */
	final MainAct activity;
}
