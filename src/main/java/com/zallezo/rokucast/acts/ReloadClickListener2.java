/*
 * Tapping its preference opens SettingsAct's clear-data dialog; returning true marks the click
 * handled.
 */
package com.zallezo.rokucast.acts;

import android.preference.Preference;

class ReloadClickListener2 implements Preference.OnPreferenceClickListener {
	final SettingsAct settingsAct;
	ReloadClickListener2(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		settingsAct.showClearDataDialog();
		return true;
	}

}
