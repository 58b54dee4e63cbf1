/*
 * Shows each new value as the preference summary and warns when it lacks a URL scheme, yet always
 * accepts the change.
 */
package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zallezo.rokucast.R;

class ProtocolChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsAct settingsAct;
	ProtocolChangeListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
    @Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
    	String v = (String) newValue;
		preference.setSummary(v);
		if (!v.matches("^(https?|HTTPS?|file|FILE):///?.*")) {
			new AlertDialog.Builder(settingsAct)
			.setPositiveButton(android.R.string.ok, null)
			.setTitle(R.string.missing_protocol)
			.setMessage(R.string.protocol_sure)
			.show();
		}
		return true;
	}
 }
