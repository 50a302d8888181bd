// Stand-in for the Google Mobile Ads interstitial (outside code that cannot be had here).
// No network: every load gives a placeholder at once; showing it opens it and the player closes
// it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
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
		loaded = true;
		if (listener != null)
			listener.a();
	}

	/** Shows the loaded ad: it opens and is closed. */
	public void a() {
		if (!loaded || listener == null)
			return;
		loaded = false;
		listener.b();
		listener.c();
	}
}
