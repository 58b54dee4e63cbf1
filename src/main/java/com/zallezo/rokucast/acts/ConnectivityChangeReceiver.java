package com.zallezo.rokucast.acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Scans for devices again when the network changes, while MainAct is started.
 */
class ConnectivityChangeReceiver extends BroadcastReceiver {
	final MainAct activity;

	ConnectivityChangeReceiver(MainAct activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.started) {
			activity.discoverDevices();
		}
	}
}
