package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;

/**
 * Listener for cancel HTTP Auth dialog
 */
class HttpAuthCancelListener implements DialogInterface.OnCancelListener {
	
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
	HttpAuthCancelListener(MainAct activity, HttpAuthHandler handler, View view) {
		this.activity = activity;
		this.handler = handler;
		this.view = view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing the dialog without a button refuses the login request. The keyboard opened
		// for the dialog's text fields is then hidden.
		handler.cancel();
		activity.hideKeyboard(view);
	}
	
}
