/*
 * Runs when the clear-data dialog's positive button is pressed and reads the five checkboxes held
 * by ClearDataDialogShowListener.
 */
package com.zallezo.rokucast.acts;

import android.view.View;
import android.widget.Toast;

import com.zallezo.rokucast.R;

class ClearDataConfirmListener implements View.OnClickListener {
    final ClearDataDialogShowListener dialogListener;

    ClearDataConfirmListener(ClearDataDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // With nothing ticked it shows a hint and returns, leaving the dialog open so the user can
        // still choose.
        if (!dialogListener.cacheBox.isChecked() && !dialogListener.historyBox.isChecked() && !dialogListener.cookiesBox.isChecked() && !dialogListener.formDataBox.isChecked() && !dialogListener.passwordBox.isChecked()) {
            Toast.makeText(dialogListener.settings, R.string.select_clear, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismissing only after clearing keeps the dialog up until clearBrowsingData returns.
        dialogListener.settings.clearBrowsingData(dialogListener.cacheBox.isChecked(), dialogListener.historyBox.isChecked(), dialogListener.cookiesBox.isChecked(), dialogListener.formDataBox.isChecked(), dialogListener.passwordBox.isChecked());
        dialogListener.dialog.dismiss();
    }
}
