package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;

/**
 * Listener for cancel HTTP Auth dialog
 */
class HttpAuthCancelClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * Reference to the parent activity
	 */
	final MainAct activity;
	/**
	 * Reference to the HttpAuthHandler
	 */
	final HttpAuthHandler handler;
	/**
	 * Reference to the dialog view
	 */
	final View view;

	/**
	 * Constructor
	 * @param activity reference to the parent activity
	 * @param handler reference to the HttpAuthHandler
	 */
	HttpAuthCancelClickListener(MainAct activity, HttpAuthHandler handler, View view) {
		this.activity = activity;
		this.handler = handler;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cancel button refuses the login request. The keyboard shown for the username and
		// password fields is then hidden.
		handler.cancel();
		activity.hideKeyboard(view);
	}
	
}
