// Stand-in for the Google Mobile Ads banner view (outside code that cannot be had here).
// No network: every load fills the view with a placeholder, a plain grey banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

public class AdView extends ViewGroup {
	private String adUnitId;
	private AdSize adSize;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xff808080);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Resumes the view: nothing is loaded, so there is nothing to resume. */
	public void c() {
	}

	public void loadAd(AdRequest request) {
		if (listener != null)
			listener.a();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
