package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class DeviceScanClickListener implements DialogInterface.OnClickListener {
	final DeviceAct deviceAct;
	DeviceScanClickListener(DeviceAct deviceAct) {
		this.deviceAct = deviceAct;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    // Each press starts a new DeleteAllDevicesTask, since an AsyncTask can execute only once.
	    deviceAct.new DeleteAllDevicesTask().execute();
	}

}
