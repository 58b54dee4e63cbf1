/*
 * Sets the summary to the display name for the new zoom value: its index in zoomValues picks the
 * entry in zoomNames, so the third value shows the third name and both arrays must share one
 * order.
 */
package com.zallezo.rokucast.acts;

import android.preference.Preference;

import com.zallezo.rokucast.R;

import java.util.Arrays;

class ZoomChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingsAct settingsAct;
	ZoomChangeListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A value missing from zoomValues gives index -1 and throws
        // ArrayIndexOutOfBoundsException.
        preference.setSummary(settingsAct.getResources().getStringArray(R.array.zoomNames)[
		        Arrays.asList(settingsAct.getResources().getStringArray(R.array.zoomValues))
		        .indexOf((String)newValue)]);
        return true;
	}
 }
