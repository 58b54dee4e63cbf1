/*
 * Hands the app one WebViewDatabase per test. Its form-data and password flags start set and drop
 * once cleared, so a test can see that clearing happened.
 */
package com.zallezo.rokucast.host;

import android.content.Context;
import android.webkit.WebViewDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The host's WebView database, which Robolectric lacks: it holds form data and passwords until cleared. */
@Implements(WebViewDatabase.class)
public class ShadowWebViewDatabase {
	static class Database extends WebViewDatabase {
		boolean formData = true, passwords = true;
		@Override public boolean hasUsernamePassword() { return passwords; }
		@Override public void clearUsernamePassword() { passwords = false; }
		/**
		 * HTTP auth credentials are never held: has gives false, set is ignored, and get gives
		 * null.
		 */
		@Override public boolean hasHttpAuthUsernamePassword() { return false; }
		@Override public void clearHttpAuthUsernamePassword() { }
		@Override public void setHttpAuthUsernamePassword(String host, String realm, String user, String pwd) { }
		@Override public String[] getHttpAuthUsernamePassword(String host, String realm) { return null; }
		@Override public boolean hasFormData() { return formData; }
		@Override public void clearFormData() { formData = false; }
	}

	private static Database database;

	@Implementation
	protected static WebViewDatabase getInstance(Context context) {
		// Created lazily and shared by every getInstance call, whatever the context.
		if (database == null) {
			database = new Database();
		}
		return database;
	}

	@Resetter
	public static void reset() {
		// Robolectric runs this between tests, so the next test starts with both flags set again.
		database = null;
	}
}
