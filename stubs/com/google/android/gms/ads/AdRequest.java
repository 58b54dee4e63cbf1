// Stand-in for the ad service's AdRequest (Google Mobile Ads). No ad network is reached: a request
// carries nothing, it only lets the app's code build one.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
