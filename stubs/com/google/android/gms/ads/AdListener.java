// Stand-in for the ad service's listener base class (Google Mobile Ads): onAdFailedToLoad(errorCode)
// is called when a load fails, onAdOpened() when an ad is shown.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}
}
