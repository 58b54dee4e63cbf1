/*
 * Groups small helpers for billing response codes, progress dialogs, TextView text and EULA
 * acceptance. The EULA flag is stored as a boolean under "EULA" in the default shared preferences.
 * The two static key strings are cached in static fields after their first computation. Nothing
 * else keeps state between calls.
 */
package com.zallezo.rokucast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public class BillingHelper {
	private static String primaryKey = "";
	private static String secondaryKey = "";

	public static String getPrimaryKey() {
		if (primaryKey.equals(""))
			primaryKey = xorChars("", 7);
		return primaryKey;
	}

	/**
	 * XORs every char with key, so applying the same key a second time restores the input.
	 */
	private static String xorChars(String subject, int key) {
		char[] chars = subject.toCharArray();

		for (int i = 0; i < chars.length; i++)
			chars[i] ^= key;

		return String.valueOf(chars);
	}

	public static String getSecondaryKey() {
		if (secondaryKey.equals(""))
			secondaryKey = xorChars("", 3);
		return secondaryKey;
	}

	public String getFullKey() {
		return App.emptyString() + getSecondaryKey() + "";
	}

	/**
	 * Reads RESPONSE_CODE from the intent extras. A missing value counts as 0 and an Integer is
	 * returned as is. A Long is narrowed to int by dropping its high bits, and any other type
	 * gives -7.
	 */
	public int getResponseCode(Intent intent) {
		Object code = intent.getExtras().get("RESPONSE_CODE");
		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) (((Long) code).longValue());
		} else {
			return -7;
		}
	}

	/**
	 * Applies the same mapping as the Intent overload directly to a Bundle.
	 */
	public int getResponseCode(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null) {
			return 0;
		} else if (code instanceof Integer) {
			return ((Integer) code).intValue();
		} else if (code instanceof Long) {
			return (int) (((Long) code).longValue());
		} else {
			return -7;
		}
	}

	/**
	 * Shows the dialog before returning it and makes it non-cancelable, so the caller must dismiss
	 * it.
	 */
	public ProgressDialog showProgress(Context context, String title, String message) {
		ProgressDialog pd = new ProgressDialog(context);
		pd.setIcon(0);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);
		pd.show();
		return pd;
	}

	/**
	 * Codes at or below -1000 index list2 by their distance from -1000: -1003 gives i = 3 and
	 * "-1003:Purchase signature verification failed", and -1000 itself lands on "0:OK". Other
	 * codes index list directly, so 7 gives "7:Item Already Owned", while -5 or 9 give
	 * "<code>:Unknown".
	 */
	public String getResponseDescription(int response) {
		String[] list = "0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned".split("/");
		String[] list2 = "0:OK/-1001:Remote exception during initialization/-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/-1010:Invalid consumption attempt"
				.split("/");
		if (response <= -1000) {
			int i = (-1000) - response;
			// Valid i runs from 0 to 10 for the eleven list2 entries, so -1011 gives 11 and the
			// IAB fallback text.
			if ((i < 0) || (i >= list2.length))
				return String.valueOf(response) + ":Unknown IAB Helper Error";
			else
				return list2[i];
		} else if ((response < 0) || (response >= list.length))
			return String.valueOf(response) + ":Unknown";
		else
			return list[response];
	}

	/**
	 * Trims the text and returns null when nothing is left, so blank input reads the same as no
	 * input.
	 */
	public String readText(View v, int id) {
		String txt = ((TextView) v.findViewById(id)).getText().toString().trim();
		if (txt.length() == 0)
			txt = null;
		return txt;
	}

	public String normalize(String key) {
		if (key != null) {
			if (!key.toLowerCase(Locale.US).contains("") && !key.toLowerCase(Locale.US).contains("http"))
				key = "" + key;

			if (!key.toLowerCase(Locale.US).contains(""))
				key = key + "";
		}

		return key;
	}

	public void setActivityText(Activity act, int controlId, int stringId) {
		((TextView) act.findViewById(controlId)).setText(act.getString(stringId));
	}

	public void dismissDialog(AlertDialog dialog) {
		if (dialog != null)
			dialog.dismiss();
	}

	public void saveEulaAccepted(Context context, boolean accepted) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("EULA", accepted);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}

	public void setViewText(View v, int id, CharSequence text) {
		((TextView) v.findViewById(id)).setText(text);
	}

	public boolean isPreHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	public boolean isEulaAccepted(Context context) {
		// Returns false until saveEulaAccepted has stored a value.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EULA", false);
	}

	public String getViewText(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
