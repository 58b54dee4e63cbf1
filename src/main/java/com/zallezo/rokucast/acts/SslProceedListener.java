package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * Listener for accepting potentially unsafe SSL certificate
 */
class SslProceedListener implements DialogInterface.OnClickListener {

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
	SslProceedListener(MainAct activity, SslErrorHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// proceed() continues loading despite the certificate error. The button index is ignored.
		handler.proceed();
	}

}
