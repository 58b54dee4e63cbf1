package com.zallezo.rokucast.acts;

import android.preference.Preference;

import com.zallezo.rokucast.App;

class SavePasswordListener implements Preference.OnPreferenceChangeListener {
	final SettingsAct settingsAct;
	SavePasswordListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	
	/**
	 * Applies the new value to the current tab and to every other open tab, so open pages follow
	 * the setting without reopening.
	 */
	@SuppressWarnings("deprecation")
    @Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		((App)settingsAct.getApplication()).mainActivity.currentTab.getSettings().setSavePassword((Boolean)newValue);
		for(CastWebView cwv : ((App)settingsAct.getApplication()).tabs)
			cwv.getSettings().setSavePassword((Boolean)newValue);
		return true;
	}
}
