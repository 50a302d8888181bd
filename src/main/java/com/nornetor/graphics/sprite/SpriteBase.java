package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.ColoredElement;

/**
 * Colored sprite that lays out its own box (flag 4 of word 2) and keeps an alignment mode.
 */
public abstract class SpriteBase extends ColoredElement {
	/**
	 * Alignment of the content inside the box, in LayoutUtil's gravity bits.
	 */
	protected int layoutMode;

	protected SpriteBase(SpriteHost host, int type, int flags, int param) {
		super(host, type, flags, param);
	}

	protected SpriteBase(SpriteBase src) {
		super(src);
		layoutMode = src.layoutMode;
	}

	public void setFlagMask(int mode) {
		layoutMode = mode;
		requestRedraw();
	}

	/**
	 * Computes the box of the content; null when there is nothing to show.
	 */
	protected Box3 layout(Box3 prevBounds, Box3 outBounds) {
		return null;
	}

	@Override
	protected Box3 computeShape(Box3 proposed, Box3 buffer) {
		return layout(proposed, buffer);
	}
}
