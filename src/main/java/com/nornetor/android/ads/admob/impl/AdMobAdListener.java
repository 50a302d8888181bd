/*
 * Forwards AdMob listener callbacks to the owning adapter, each time with null as the payload.
 */
package com.nornetor.android.ads.admob.impl;

import com.nornetor.advert.AdAdapter;
import com.google.android.gms.ads.AdListener;

public class AdMobAdListener extends AdListener {
	private final AdAdapter owner;
	
	public AdMobAdListener(AdAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		owner.onError(null);
	}

	@Override
	public void onAdFailedToLoad(int err) {
		// Only error code 1 passes true to onLoadResult; every other code passes false.
		boolean compile = (err == 1);
		owner.onLoadResult(null, compile);
	}

	@Override
	public void b() {
		owner.onOpened((Object)null);
	}

	@Override
	public void c() {
		owner.onClosed((Object)null);
	}

	@Override
	public void d() {
	}
}
