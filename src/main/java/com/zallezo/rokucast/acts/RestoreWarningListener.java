/*
 * Shows a warning dialog when its switch preference is turned on and accepts every change, so the
 * warning never blocks the new value.
 */
package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zallezo.rokucast.R;

class RestoreWarningListener implements Preference.OnPreferenceChangeListener {
	final SettingsAct settingsAct;
	RestoreWarningListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	
    @Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// newValue must be a Boolean; turning the switch off shows nothing.
		if ((Boolean) newValue) {
			new AlertDialog.Builder(settingsAct)
			.setPositiveButton(android.R.string.ok, null)
			.setTitle(R.string.warn_restore_title)
			.setMessage(R.string.warn_restore_msg)
			.show();
		}
		return true;
	}
}
