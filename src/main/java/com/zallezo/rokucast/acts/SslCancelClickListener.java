package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Listener for SSL cancel
 */
class SslCancelClickListener implements DialogInterface.OnClickListener {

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
	SslCancelClickListener(MainAct activity, SslErrorHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cancel button also ends the pending request. Which button was pressed is ignored.
		handler.cancel();
	}

}
