package com.zallezo.rokucast.acts;

import android.preference.Preference;

import com.zallezo.rokucast.App;

class SaveFormListener implements Preference.OnPreferenceChangeListener {
	final SettingsAct settingsAct;
	SaveFormListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	
    /**
     * Applies the new value to the current tab and to every other open tab, so open pages follow
     * the setting at once.
     */
    @Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		((App)settingsAct.getApplication()).mainActivity.currentTab.getSettings().setSaveFormData((Boolean)newValue);
		for(CastWebView cwv : ((App)settingsAct.getApplication()).tabs)
			cwv.getSettings().setSaveFormData((Boolean)newValue);
		return true;
	}
	  
}
