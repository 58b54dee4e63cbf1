/*
 * When its preference is tapped, builds the EULA dialog from the eula_dlg layout and the eula_text
 * string. It is paired with EulaAcceptListener and EulaDeclineListener, which get this listener to
 * reach settingsAct.
 */
package com.zallezo.rokucast.acts;

import android.app.AlertDialog;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallezo.rokucast.R;

class EulaClickListener implements Preference.OnPreferenceClickListener {
	final SettingsAct settingsAct;
	EulaClickListener(SettingsAct settingsAct) {
		this.settingsAct = settingsAct;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		View eulaView = LayoutInflater.from(settingsAct).inflate(R.layout.eula_dlg, null);
		TextView txtEula = (TextView) eulaView.findViewById(R.id.txtEula);
	    // The text is parsed as HTML, and LinkMovementMethod makes its links tappable.
	    txtEula.setText(Html.fromHtml(settingsAct.getString(R.string.eula_text)));
	    txtEula.setMovementMethod(LinkMovementMethod.getInstance());
		// Not cancelable, so back or an outside touch cannot dismiss it. The user must accept or
		// decline, and both are stored through billingHelper.
		new AlertDialog.Builder(settingsAct)
		.setPositiveButton(R.string.accept, new EulaAcceptListener(this))
		.setNegativeButton(R.string.decline, new EulaDeclineListener(this))
		.setView(eulaView)
		.setCancelable(false)
		.setTitle(settingsAct.getString(R.string.eula_title))
		.show();
		// Returning true marks the preference click as handled.
		return true;
	}

}
