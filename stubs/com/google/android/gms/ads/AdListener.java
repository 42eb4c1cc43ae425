// Stand-in for the Google Mobile Ads service (an ad service is not rebuilt here):
// the listener that InterstitialAd tells when an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
