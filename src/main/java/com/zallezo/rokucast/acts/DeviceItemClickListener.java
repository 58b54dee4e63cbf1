/*
 * Opens the device dialog for the tapped row, using the device at the same position in
 * app.devices, so the list's order must match that list.
 */
package com.zallezo.rokucast.acts;

import android.view.View;
import android.widget.AdapterView;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
	final DeviceAct deviceAct;
	DeviceItemClickListener(DeviceAct deviceAct) {
		this.deviceAct = deviceAct;
	}
   @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		deviceAct.showDeviceDialog(deviceAct.app.devices.get(position));
	} 
}
