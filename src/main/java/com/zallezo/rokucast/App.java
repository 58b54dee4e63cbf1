/*
 * Holds application-wide state in public fields; RokuFinder.addRokus replaces the contents of
 * devices with its sorted, merged device list, and no code here sets the other fields.
 */
package com.zallezo.rokucast;

import android.app.Application;

import com.zallezo.rokucast.acts.CastWebView;
import com.zallezo.rokucast.acts.DeviceAdapter;
import com.zallezo.rokucast.acts.MainAct;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	public List<RokuDevice> devices = new ArrayList<RokuDevice>();
	public DeviceAdapter deviceAdapter;
	public boolean ready = false;
	public List<CastWebView> tabs;
	public MainAct mainActivity;

	public static String emptyString() {
		return new StringBuffer("").reverse().toString();
	}
}
