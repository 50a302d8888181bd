/*
 * Static checks on ad type codes; isKnownType leaves out 1213 (banner) and isVideoType ignores its
 * flags.
 */
package com.nornetor.advert;

public abstract class AdTypes {
	// 1210 rewarded video, 1211 interstitial video, 1212 interstitial, 1213 banner
	public static boolean isKnownType(int adType) {
		return adType == 1212 || adType == 1210 || adType == 1211;
	}

	public static boolean isVideoType(int type, int flags) {
		return type == 1210 || type == 1211;
	}
}
