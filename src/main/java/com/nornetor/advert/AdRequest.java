/*
 * One request from an adapter, holding its placement, adapter and the node type and id (slotIndex,
 * slotSize) used to build its scene instance.
 */
package com.nornetor.advert;
import com.nornetor.c.element.Element;

public class AdRequest extends Element {
	private final AdPlacement placement;
	private final AdAdapter adapter;
	private final int slotIndex, slotSize;

	public AdRequest(AdPlacement placement, AdAdapter adapter, int adType, int slotIndex, int slotSize) {
		super(adapter.row());
		this.placement = placement;
		this.adapter = adapter;
		this.slotIndex = slotIndex;
		this.slotSize = slotSize;
		setFlags(adType);
	}

	public final AdPlacement getPlacement() {
		return placement;
	}

	public final AdAdapter getAdapter() {
		return adapter;
	}

	public final AdInstance createInstance() {
		// With the 1250 and 0 from AdAdapter.createRequest, the host builds an AdInstance.
		return placement.getPriority().createInstance(slotIndex, slotSize, this);
	}
}
