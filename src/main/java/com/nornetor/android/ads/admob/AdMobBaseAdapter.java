/*
 * Base for the AdMob system: it registers with its host under the name AdvertSystemAdMobAndroid
 * and keeps the ad unit id array that subclasses read.
 */
package com.nornetor.android.ads.admob;

import com.nornetor.advert.AdHost;
import com.nornetor.c.a.base.BaseAction;

public abstract class AdMobBaseAdapter extends BaseAction {
	private static final String[] defaultAdUnitIds = {
		"B03822D602C00E399993F927D9054DC9",
		"1E6B950861D299B27E34D329A0703E05",
		"39B7736CD7CBF7E4928D536C617D55FF"
	};
	 
	private String[] adUnitIds;

	public AdMobBaseAdapter(AdHost host, String[] adUnitIds) {
		super("AdvertSystemAdMobAndroid", host);
		this.adUnitIds = adUnitIds;
	}

	/**
	 * Returns the shared static array itself, so a change to it affects every later caller.
	 */
	protected static String[] getDefaultAdUnitIds() {
		return defaultAdUnitIds;
	}

	protected final String[] getAdUnitIds() {
		return adUnitIds;
	}
}
