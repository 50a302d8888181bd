/*
 * Fixed data for one ad query, with a readable label built by describe.
 */
package com.nornetor.advert;

import com.nornetor.engine.AppScreen;

public class AdQuery {
	public final int adType, slotX, slotY, screenWidth, screenHeight;
	private final AppScreen context;
	public final int reserved;

	/**
	 * Parameters fill fields by position: playerState to slotX, dateState to slotY, resultCode to
	 * screenWidth, scoreRegister to screenHeight.
	 */
	public AdQuery(int adType, AppScreen context, int playerState, int dateState, int resultCode, int scoreRegister) {
		this.reserved = 0;
		this.adType = adType;
		this.context = context;
		this.slotX = playerState;
		this.slotY = dateState;
		this.screenWidth = resultCode;
		this.screenHeight = scoreRegister;
	}

	public final AppScreen getContext() {
		return context;
	}

	/**
	 * Falls back to the slot when the screen or its tag is absent: type 1212 at slot 3, 4 gives
	 * "INTERSTITIAL 3:4".
	 */
	public String describe(AdPlacement placement) {
		String name = placement.removeFlags(adType);
		String iden = null;

		if (context != null) {
			iden = context.getTag();
		}

		if (iden == null) {
			iden = Integer.toString(slotX) + ":" + Integer.toString(slotY);
		}

		if (iden != null) {
			name += " " + iden;
		}

		return name;
	}
}
