/*
 * SkinnedMesh subclass built with the fixed super arguments 430, 1 and 0, whose copy() returns a
 * new instance through the copy constructor.
 */
package com.nornetor.c.n.d.effects;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.SkinnedMesh;

public class LightNode extends SkinnedMesh {

	public LightNode(RenderContext engine) {
		super(engine, 430, 1, 0);
	}
	
	public LightNode(LightNode copy) { super(copy); }

	@Override
	public Object copy() { return new LightNode(this); }
	
}
