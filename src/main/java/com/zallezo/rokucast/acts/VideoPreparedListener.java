/*
 * Once the media player is prepared, hides the msgLoad view found under the given view and starts
 * playback in the VideoView.
 */
package com.zallezo.rokucast.acts;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.zallezo.rokucast.R;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    final MainAct activity;
    final View view;
    final VideoView videoView;

    VideoPreparedListener(MainAct act, View v, VideoView vv)
    {
        activity = act;
        view = v;
        videoView = vv;
    }
    
	@Override
	public void onPrepared(MediaPlayer player)
	{
 		// msgLoad is looked up within view rather than the activity, so it must be that view or
 		// one of its descendants.
 		view.findViewById(R.id.msgLoad).setVisibility(View.GONE);
		videoView.start();
	}
}
