/*
 * Handles a tap in a device list dialog: it closes the dialog and, for any row but the first,
 * casts to the matching device.
 */
package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final MainAct activity;
    final AlertDialog dialog;

    BookmarkItemClickListener(MainAct activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // Row 0 is not a device, and row n maps to devices index n-1, so row 3 casts to
        // devices.get(2).
        if (position > 0) {
            activity.closeFullScreenView();
            activity.new CastTask().execute(activity.app.devices.get(position - 1));
        }
    }
}
