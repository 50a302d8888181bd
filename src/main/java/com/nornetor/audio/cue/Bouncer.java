package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;

/**
 * The ammo of type 20029: a shooter block made by the level's factory.
 */
public class Bouncer extends ShooterBlock {
	public Bouncer(GameWorldScreen world, int row, int col, DisplayParams params,
			SceneNode node) {
		super(world, row, col, params, node);
	}

	public Bouncer(Bouncer other) {
		super(other);
	}

	@Override
	public Object copy() {
		return new Bouncer(this);
	}
}
