/*
 * Opens the about screen when its preference is tapped: onPreferenceClick starts AboutAct from the
 * held SettingsAct and returns true to mark the click handled.
 */
package com.zallezo.rokucast.acts;

import android.content.Intent;
import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
	final SettingsAct settingsAct;
	AboutClickListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
    @Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(settingsAct, AboutAct.class);
		settingsAct.startActivity(intent);
		return true;
	}
}
