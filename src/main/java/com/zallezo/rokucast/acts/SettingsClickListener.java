/*
 * Starts SettingsAct's purchaseRadical flow when its preference is tapped, returning true to mark
 * the click handled.
 */
package com.zallezo.rokucast.acts;

import android.preference.Preference;

class SettingsClickListener implements Preference.OnPreferenceClickListener {
	final SettingsAct settingsAct;
	SettingsClickListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
    @Override
	public boolean onPreferenceClick(Preference preference) {
        settingsAct.purchaseRadical();
        return true;
	}
}
