/*
 * Checks the device dialog's input when its positive button is pressed and passes a device to
 * DeviceAct's TestDeviceTask. The fields and the edited device come from the
 * DeviceDialogShowListener that attaches this listener.
 */
package com.zallezo.rokucast.acts;

import android.view.View;
import android.widget.Toast;

import com.zallezo.rokucast.R;
import com.zallezo.rokucast.RokuDevice;

class AddDeviceClickListener implements View.OnClickListener {
	final DeviceDialogShowListener showListener;
	AddDeviceClickListener(DeviceDialogShowListener showListener) {
		this.showListener = showListener;
	}
	@Override
	public void onClick(View v) {
	    String deviceName = showListener.nameField.getText().toString().trim();
	    String enteredHost = showListener.ipField.getText().toString().trim();
	    // Both values are trimmed first, so input made only of spaces counts as empty and only a
	    // toast is shown.
	    if(deviceName.length() == 0) {
	        Toast.makeText(showListener.deviceAct, R.string.enter_valid_name, Toast.LENGTH_LONG).show();
	    } else if(enteredHost.length() == 0) {
	        Toast.makeText(showListener.deviceAct, R.string.enter_valid_ipadrs, Toast.LENGTH_LONG).show();
	    } else {
	        // A new RokuDevice keeps the old id but takes the entered host and name; a device with
	        // a serial only gets its name changed and keeps its stored host.
	        if(showListener.device.getSerial() == null) { //manually added
	            RokuDevice dev = new RokuDevice(showListener.device.getId(), null, enteredHost, deviceName);
	            showListener.deviceAct.new TestDeviceTask().execute(dev);
	        } else {
	            showListener.device.setName(deviceName);
	            showListener.deviceAct.new TestDeviceTask().execute(showListener.device);
	        }
	    }
	}
}
