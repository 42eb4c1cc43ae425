// Stand-in for the Google Mobile Ads service (an ad service is not rebuilt here):
// it reaches no network. loadAd marks the ad loaded and tells the listener later on
// the main thread, as the service calls back; show displays nothing and only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class InterstitialAd {

	private final Handler handler;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context pContext) {
		handler = new Handler(pContext.getMainLooper());
	}

	/**
	 * Ignores the id. The real class throws on loadAd unless it is set.
	 */
	public void setAdUnitId(String pAdUnitId) {
	}

	public void setAdListener(AdListener pAdListener) {
		adListener = pAdListener;
	}

	public void loadAd(AdRequest pAdRequest) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				loaded = true;
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "show");
	}
}
