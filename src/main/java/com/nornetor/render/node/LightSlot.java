package com.nornetor.render.node;

/**
 * One light unit of a RenderTarget: the light in it and whether it is switched on.
 */
public final class LightSlot {
	public final int index;
	public Spotlight light;
	public boolean active;

	public LightSlot(final int index) {
		this.index = index;
	}

	public void reset() {
		active = false;
	}
}
