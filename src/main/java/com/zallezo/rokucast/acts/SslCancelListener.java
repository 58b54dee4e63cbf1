package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Listener for SSL cancel
 */
class SslCancelListener implements DialogInterface.OnCancelListener {

	/**
	 * Reference to the parent activity
	 */
	final MainAct activity;
	/**
	 * Reference to the SslErrorHandler
	 */
	final SslErrorHandler handler;

	/**
	 * Constructor
	 * @param activity reference to the parent activity
	 * @param handler reference to the SslErrorHandler
	 */
	SslCancelListener(MainAct activity, SslErrorHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Dismissing the dialog without a button, such as with back, cancels the request so the
		// handler does not stay pending.
		handler.cancel();
	}

}
