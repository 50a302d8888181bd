// Stand-in for the Google Mobile Ads listener (outside code that cannot be had here).
package com.google.android.gms.ads;

public abstract class AdListener {
	/** Ad loaded. */
	public void a() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	/** Ad opened. */
	public void b() {
	}

	/** Ad closed. */
	public void c() {
	}

	/** User left the application. */
	public void d() {
	}
}
