/*
 * Widens the address bar while it has focus by hiding MainAct's back, forward, refresh and option
 * buttons and giving the field a small side margin, then undoes both when focus leaves. The
 * widening happens only when the WIDEN_ADRS preference is on, and it defaults to true.
 */
package com.zallezo.rokucast.acts;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

class AddressBarFocusListener implements View.OnFocusChangeListener
{
    final MainAct activity;

    AddressBarFocusListener(MainAct act) { activity = act; }

    @Override
 	public void onFocusChange(View view, boolean hasFocus)
 	{
 		if (hasFocus)
 		{
 			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
 			if (pref.getBoolean("WIDEN_ADRS", true))
 			{
 				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
 				// Each margin is a fifth of the back button's width, read before the button is
 				// hidden; a 100px button gives 20px on each side.
 				params.leftMargin = activity.backButton.getWidth() / 5;
 				params.rightMargin = activity.backButton.getWidth() / 5;
 				view.setLayoutParams(params);

 				activity.backButton.setVisibility(View.GONE);
 				activity.forwardButton.setVisibility(View.GONE);
 				activity.refreshButton.setVisibility(View.GONE);
 				activity.optionButton.setVisibility(View.GONE);
 			}
 		}
 		else
 		{
 			// Losing focus always restores zero margins and shows all four buttons, whether or not
 			// the preference was on.
 			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
 			params.leftMargin = 0;
 			params.rightMargin = 0;
 			view.setLayoutParams(params);

 			activity.backButton.setVisibility(View.VISIBLE);
 			activity.forwardButton.setVisibility(View.VISIBLE);
 			activity.refreshButton.setVisibility(View.VISIBLE);
 			activity.optionButton.setVisibility(View.VISIBLE);
 		}
 	}
}
