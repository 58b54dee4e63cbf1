package com.zallezo.rokucast.acts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zallezo.rokucast.R;

/**
 * Shows how to use the browser and cast a page's video.
 */
public class HelpAct extends Activity {

	public void close(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_act);
	}
}
