package com.nornetor.core.advert;

import com.nornetor.advert.AdapterSpec;

/**
 * An advert slot of the menus: ad type, slot index and inset.
 */
public class AdSlot extends AdapterSpec {

	public AdSlot(int adType, int slotIndex, float inset) {
		super(adType, slotIndex, inset);
	}
}
