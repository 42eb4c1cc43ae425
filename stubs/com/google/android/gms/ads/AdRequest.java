// Stand-in for the Google Mobile Ads service (an ad service is not rebuilt here):
// a request carries nothing, as no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static class Builder {

		/**
		 * Ignores the id, unlike the real builder, which records it as a test device.
		 */
		public Builder addTestDevice(String pDeviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
