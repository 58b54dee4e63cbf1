/*
 * Handles the accept button of a dialog tied to a MainAct.CastTask. It stores LAUNCH_REMOTE as
 * true, committing synchronously, then asks the main activity to launch the com.roku.remote app.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

class LaunchRemoteAcceptListener implements DialogInterface.OnClickListener {
    final MainAct.CastTask owner;

    LaunchRemoteAcceptListener(MainAct.CastTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(owner.mainAct).edit().putBoolean("LAUNCH_REMOTE", true).commit();
        owner.mainAct.launchApp("com.roku.remote");
    }
}
