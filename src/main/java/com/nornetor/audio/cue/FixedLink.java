/*
 * A linked entity without flag 128 that lays itself out by drawing its shape as a sprite into its
 * own node, filling the given bounds.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;

public class FixedLink extends LinkedEntity {

	public FixedLink(GameWorldScreen world, int radius, DisplayParams def, SceneNode pix) {
		super(world, radius, def, pix);
		clearFlags(2, 128);
	}

	@Override
	protected void layout(Box3 bounds) {
		GameWorldScreen world = (GameWorldScreen) getWorld();
		Rectangle box = Rectangle.fromBounds(bounds);
		// The node is cast to SpriteBatch, so the attached node must be one; the temporary
		// rectangle is recycled after drawing.
		world.drawSprite(getShape(), null, (SpriteBatch) getNode(), box, null, true);
		Rectangle.recycle();
	}
}
