/*
 * Handles the positive choice of a rating prompt. It records RATE_NO_ASK so the prompt is not
 * asked again, then opens the app's store page through a market URI.
 */
package com.zallezo.rokucast.acts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zallezo.rokucast.R;

class AskRatingListener implements DialogInterface.OnClickListener
{
    final MainAct activity;

    AskRatingListener(MainAct act) { activity = act; }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RATE_NO_ASK", true);
        // The flag is committed before the launch, so it is kept even when no app can handle the
        // market link.
        editor.commit();

        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zallezo.rokucast"));
            // NO_HISTORY keeps the store activity out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }
        catch (Exception ex)
        {
            // If starting the activity throws, for example because no store app is installed, the
            // error is logged and a short no_app toast is shown.
            Log.e("ROKUCAST", "MainAct.askRating", ex);
            Toast.makeText(activity, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
