package com.nornetor.advert;

/**
 * Configuration of one advert adapter: the ad type it serves, its slot index and its slot size.
 */
public class AdapterSpec {
	private final int id;
	private final int slotIndex;
	private final float slotSize;

	public AdapterSpec(int id, int slotIndex, float slotSize) {
		this.id = id;
		this.slotIndex = slotIndex;
		this.slotSize = slotSize;
	}

	/** @return the ad type (1210..1213) */
	public final int getId() {
		return id;
	}

	public final int getSlotIndex() {
		return slotIndex;
	}

	public final float getSlotSize() {
		return slotSize;
	}
}
