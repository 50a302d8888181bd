/*
 * Base for animation nodes built on ColoredElement; every instance calls setFlagBits(2, 4) at
 * construction.
 */
package com.nornetor.c.n.anim;

import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneContainer;

public abstract class AnimNodeBase extends ColoredElement {
	public AnimNodeBase(SceneContainer owner, int stateCount, int type, int id) {
		super(owner, stateCount, type, id);
		
		setFlagBits(2, 4);
	}
}
