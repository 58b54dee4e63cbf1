/*
 * Handles the decline button of the EULA dialog. It reaches SettingsAct through the
 * EulaClickListener that built the dialog and saves false as the user's choice.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class EulaDeclineListener implements DialogInterface.OnClickListener {
	final EulaClickListener eulaListener;
	EulaDeclineListener(EulaClickListener eulaListener) {
		this.eulaListener = eulaListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores a decline through billingHelper, passing settingsAct.
		eulaListener.settingsAct.billingHelper.saveEulaAccepted(eulaListener.settingsAct, false);
	}

}
