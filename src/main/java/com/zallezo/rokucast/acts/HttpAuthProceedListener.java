package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.HttpAuthHandler;

import com.zallezo.rokucast.R;

/**
 * Listener for authenticating with a web server
 */
class HttpAuthProceedListener implements DialogInterface.OnClickListener {
	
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
	HttpAuthProceedListener(MainAct activity, HttpAuthHandler handler, View view) {
		this.activity = activity;
		this.handler = handler;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The username and password are read from the dialog view at click time and passed
		// straight to the handler.
		handler.proceed(activity.util.getViewText(view, R.id.username), activity.util.getViewText(view, R.id.password));
		// The keyboard is hidden after credentials are sent, because the dialog's fields had
		// focus.
		activity.hideKeyboard(view);
	}
	
}
