/*
 * Entity that copies bounds instead of sharing them and renders itself through
 * RenderUtil.renderScaled along the unit Z axis.
 */
package com.nornetor.c.al.scene;

import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.util.CountingSink;

public class DrawableEntity extends Entity {

	public DrawableEntity (GameWorld parent, int tag) {
		super(parent, tag);
		// The Entity constructor adds flag 33554432 and this line clears it again, so setShape
		// stores a copy of the bounds it is given.
		clearFlags(33554432);
	}

	public DrawableEntity (DrawableEntity source) {
		super(source);
	}

	@Override
	public Object copy () {
		return new DrawableEntity(this);
	}
	
	@Override
	public void visit (Ray3D transform, float visibility, CountingSink graph) {
		// The incoming transform is not used; the unit Z vector and a final 0 are passed instead.
		RenderUtil.renderScaled(this, Vector3.UNIT_Z, visibility, graph, 0);
	}
}
