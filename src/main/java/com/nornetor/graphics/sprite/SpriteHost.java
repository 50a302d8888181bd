package com.nornetor.graphics.sprite;

import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.SceneContainer;

/**
 * Container that creates and owns the sprites of a scene; ImageFactory is the one every sprite
 * gets.
 */
public abstract class SpriteHost extends SceneContainer {
	protected SpriteHost(ResourceBank bank) {
		super(bank);
	}
}
