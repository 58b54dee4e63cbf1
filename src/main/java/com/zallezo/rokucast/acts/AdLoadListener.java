package com.zallezo.rokucast.acts;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for ad events
 */
class AdLoadListener extends AdListener {
	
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
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);
		// adLoadFailed becomes true on every call, whatever errorCode holds, after super runs.
		activity.adLoadFailed = true;
	}
	
	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// adShown becomes true after super runs.
		activity.adShown = true;
	}
	
}
