/*
 * Placement marked with flag 32 whose ad type is the fifth kind id.
 */
package com.nornetor.advert;

public abstract class TypedAdPlacement extends AdPlacement {
	public static final int KIND_FIFTH = nextKindId();

	public TypedAdPlacement(String debugTag, AdHost host) {
		super(debugTag, host);
		addFlags(32);
		setAdType(KIND_FIFTH);
	}
}
