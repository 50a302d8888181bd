/*
 * An Entity that hands each event from applyAlpha to its parent entity's applyAlpha, using its own
 * handling only when it has no parent. A chain of these entities passes the event up until a
 * non-redirecting entity or the root handles it.
 */
package com.nornetor.c.al.scene;

import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.GameWorld;

public class RedirectEntity extends Entity {

	public RedirectEntity (GameWorld parent, int tag) {
		super(parent, tag);
	}

	public RedirectEntity (RedirectEntity source) {
		super(source);
	}

	@Override
	public Object copy () {
		return new RedirectEntity(this);
	}

	@Override
	public void applyAlpha (PooledObject object) {
		Entity parent = (Entity)getParent();
		if (parent == null) {
			super.applyAlpha(object);
		} else {
			parent.applyAlpha(object);
		}
	}
}
