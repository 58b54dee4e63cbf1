/*
 * Holds the clear-data dialog, its settings activity and its five checkboxes. Once the dialog is
 * shown, it gives the positive button a ClearDataConfirmListener that reads those boxes. Replacing
 * the button's click handler this way stops the dialog from closing on its own, so an empty
 * selection can keep it open.
 */
package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

class ClearDataDialogShowListener implements DialogInterface.OnShowListener {
    final SettingsAct settings;
    final AlertDialog dialog;
    /**
     * The five boxes are passed, in this order, as clearBrowsingData's cache, history, cookies,
     * form data and password flags.
     */
    final CheckBox cacheBox;
    final CheckBox historyBox;
    final CheckBox cookiesBox;
    final CheckBox formDataBox;
    final CheckBox passwordBox;

    ClearDataDialogShowListener(SettingsAct settings, AlertDialog dialog, CheckBox cacheBox, CheckBox historyBox, CheckBox cookiesBox, CheckBox formDataBox, CheckBox passwordBox) {
        this.settings = settings;
        this.dialog = dialog;
        this.cacheBox = cacheBox;
        this.historyBox = historyBox;
        this.cookiesBox = cookiesBox;
        this.formDataBox = formDataBox;
        this.passwordBox = passwordBox;
    }

    @Override
    public void onShow(DialogInterface di) {
        // The button exists only after the dialog is shown, which is why the listener is attached
        // here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ClearDataConfirmListener(this));
    }
}
