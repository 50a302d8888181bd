/*
 * An actor with no behaviour of its own. Its constructors pass straight to the base, and copy uses
 * the copy constructor so that copies keep this runtime type.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;

public class PlainSprite extends Actor {

	public PlainSprite(GameWorldScreen world, int tag, int kind, DisplayParams def, SceneNode pix) {
		super(world, tag, kind, def, pix);
	}

	public PlainSprite(PlainSprite entity) {
		super(entity);
	}

	@Override
	public Object copy() {
		return new PlainSprite(this);
	}

}
