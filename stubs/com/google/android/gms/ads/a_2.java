// Stand-in for the ad service's listener base class, under the name the app's code uses:
// a(errorCode) is called when a load fails, c() when an ad is shown.
package com.google.android.gms.ads;

public class a_2 {

	public void a(int errorCode) {
	}

	public void c() {
	}
}
