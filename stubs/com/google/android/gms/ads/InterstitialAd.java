// Stand-in for the ad service's InterstitialAd (Google Mobile Ads). No ad is fetched or drawn:
// a load with an ad unit id is ready at once, a load without one fails with code 1 (invalid
// request), and show() of a ready ad logs it and tells the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener = new AdListener();
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = adUnitId != null && adUnitId.length() > 0;
		if (!loaded) {
			listener.onAdFailedToLoad(1);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i("ADS", "interstitial shown: " + adUnitId);
			listener.onAdOpened();
		}
	}
}
