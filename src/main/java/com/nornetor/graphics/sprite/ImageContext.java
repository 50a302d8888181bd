/*
 * Scene controller for an ImageFactory. It caps image size by the app's memory rating and hands
 * surface creation to a subclass's createLayer. Child updates are routed through release, so an
 * override of release that skips super.release() also skips the base updateChildren.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.engine.GameEngine;
import com.nornetor.input.event.InputManager;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.Host;
import com.nornetor.scene.node.SceneController;

public abstract class ImageContext extends SceneController {
	protected ImageContext(GameEngine app, ImageFactory target) {
		super(app, target);
	}

	public ImageFactory getFactory() {
		return (ImageFactory)super.scene;
	}

	@Override
	protected void registerFlags(PropertyMap props) {
		super.registerFlags(props);
		int rating = getApp().getProperties().getInt("MEMORY_RATING");
		// A MEMORY_RATING of 3 or more allows 4096-pixel images; anything lower allows 1024.
		if(rating >= 3) {
			props.putInt("maxImageDimension", 1024 * 4);
		} else {
			props.putInt("maxImageDimension", 1024);
		}
	}

	@Override
	protected Controller createSurface(Host listener, InputManager inputManager, int options) {
		return createLayer(listener, inputManager, options);
	}

	/**
	 * Creates the layer (view) this context draws on.
	 */
	protected abstract Controller createLayer(Host listener, InputManager inputManager, int options);

	@Override
	protected void updateChildren() {
		release();
	}

	/**
	 * Closes the surface and the driver; subclasses free their own resources here too.
	 */
	protected void release() {
		super.updateChildren();
	}
}
