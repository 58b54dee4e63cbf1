/*
 * Fills the device dialog's name and address fields from the device once the dialog appears, and
 * attaches AddDeviceClickListener to its positive button.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zallezo.rokucast.RokuDevice;

class DeviceDialogShowListener implements DialogInterface.OnShowListener {
	final DeviceAct deviceAct;
	final EditText nameField;
	final RokuDevice device;
	final EditText ipField;
	DeviceDialogShowListener(DeviceAct deviceAct, EditText nameField, RokuDevice device, EditText ipField) {
		this.deviceAct = deviceAct;
		this.nameField = nameField;
		this.device = device;
		this.ipField = ipField;
	}
	@Override
	public void onShow(DialogInterface dialog) {
	    nameField.setText(device.getName());
	    ipField.setText(device.getHost());
	    // This is set after the dialog is shown because getButton has no button before then; the
	    // listener replaces the default dismiss-on-click.
	    deviceAct.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new AddDeviceClickListener(this));
	}

}
