/*
 * Handles the decline button of a dialog tied to a MainAct.CastTask by storing LAUNCH_REMOTE as
 * false; commit writes it synchronously, and nothing is launched.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class LaunchRemoteDeclineListener implements DialogInterface.OnClickListener {
    final MainAct.CastTask owner;

    LaunchRemoteDeclineListener(MainAct.CastTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(owner.mainAct).edit().putBoolean("LAUNCH_REMOTE", false).commit();
    }
}
