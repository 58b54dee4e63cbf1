package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class EulaAcceptListener implements DialogInterface.OnClickListener {
	final EulaClickListener eulaListener;
	EulaAcceptListener(EulaClickListener eulaListener) {
		this.eulaListener = eulaListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stores acceptance through billingHelper; the decline button reports false the same way.
		eulaListener.settingsAct.billingHelper.saveEulaAccepted(eulaListener.settingsAct, true);
	}

}
