package com.zallezo.rokucast.acts;

import android.content.DialogInterface;

class EulaDeclineListener implements DialogInterface.OnClickListener {
	final EulaClickListener eulaListener;
	EulaDeclineListener(EulaClickListener eulaListener) {
		this.eulaListener = eulaListener;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports a decline to eulaHandler, passing settingsAct.
		eulaListener.settingsAct.eulaHandler.onEulaResult(eulaListener.settingsAct, false);
	}

}
