package com.nornetor.c.n.d.timeline;

import com.nornetor.engine.GameEngine;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.ArrayAttributesBase;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Canvas2;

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

	/**
	 * The hardware features go in after the device defaults, then the properties of the subclass.
	 */
	@Override
	protected void registerFlags(PropertyMap properties) {
		super.registerFlags(properties);
		setupFeatures(properties);
		initProperties(properties);
		configureSettings(properties);
	}

	/**
	 * Puts what the hardware supports into the settings.
	 */
	protected void setupFeatures(PropertyMap hardwareFeatures) {
	}

	/**
	 * Puts the renderer's own settings, over the features.
	 */
	protected void initProperties(PropertyMap properties) {
	}

	/**
	 * Last word on the settings: the platform's own values.
	 */
	protected void configureSettings(PropertyMap settings) {
	}

	@Override
	public void tick() {
		super.tick();
		if (isRunning()) {
			update();
		}
	}

	/**
	 * Per tick work while running.
	 */
	protected void update() {
	}

	@Override
	protected void release() {
		shutdown();
		super.release();
	}

	/**
	 * Frees the device; runs once when this context is disposed.
	 */
	protected void shutdown() {
	}

	/**
	 * The drawing driver this device renders through.
	 */
	public final Canvas2 getRenderer() {
		return getDriver();
	}
}
