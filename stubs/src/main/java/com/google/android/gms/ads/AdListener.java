// Stand-in for AdMob's AdListener: ads are a service not rebuilt here. Does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
