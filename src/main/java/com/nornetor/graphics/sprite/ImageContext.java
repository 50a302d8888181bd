package com.nornetor.graphics.sprite;

import com.nornetor.engine.GameEngine;
import com.nornetor.property.PropertyMap;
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
		// A MEMORY_RATING of 3 or more allows images up to 4096 pixels per side; lower ratings cap
		// them at 1024.
		int rating = getApp().getProperties().getInt("MEMORY_RATING");
		if(rating >= 3) {
			props.putInt("maxImageDimension", 1024 * 4);
		} else {
			props.putInt("maxImageDimension", 1024);
		}
	}
}
