package com.zallezo.rokucast.acts;

import com.google.android.gms.ads.a_2;

/**
 * Listener for ad events
 */
class AdLoadListener extends a_2 {
	
	/**
	 * Reference to parent activity
	 */
	final MainAct activity;

	/**
	 * Constructor
	 * @param activity reference to MainAct
	 */
	AdLoadListener(MainAct activity) {
		this.activity = activity;
	}

	@Override
	public void a(int errorCode) {
		super.a(errorCode);
		// adLoaded becomes true on every call, whatever errorCode holds, after super runs.
		activity.adLoaded = true;
	}
	
	@Override
	public void c() {
		super.c();
		// adShown becomes true after super runs.
		activity.adShown = true;
	}
	
}
