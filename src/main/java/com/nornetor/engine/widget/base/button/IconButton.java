package com.nornetor.engine.widget.base.button;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * A button whose icon sprite sits in child slot 0.
 */
public class IconButton extends SceneNode {
	public IconButton(GameWorld world, int column, int row) {
		super(world, column, row);
	}

	public final SceneNode getSprite() {
		return getChildSlot(0);
	}
}
