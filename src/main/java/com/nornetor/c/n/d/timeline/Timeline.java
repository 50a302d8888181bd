package com.nornetor.c.n.d.timeline;

import com.nornetor.engine.GameEngine;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.ArrayAttributesBase;
import com.nornetor.graphics.sprite.ImageFactory;

public abstract class Timeline extends ArrayAttributesBase {
	
	// most recently constructed instance
	private static Timeline current;
	
	/**
	 * Every construction overwrites current, so it names the newest instance only.
	 */
	protected Timeline(GameEngine engine, ImageFactory factory, RenderContext renderer, int[][] ranges) {
		super(engine, factory, renderer, ranges);
		current = this;
	}
	
	public abstract int resolveIndex(int index);

}
