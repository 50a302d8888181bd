package com.nornetor.core.geometry.shading;

import com.nornetor.c.q.node.ShapeNode;

/**
 * Bounds holder given to the coloured elements of a render context: a ShapeNode with its outline,
 * bounds and shape all present.
 */
public class Material extends ShapeNode {
	public Material() {
		super();
	}

	public Material(Material source) {
		super(source);
	}

	@Override
	public Object copy() {
		return new Material(this);
	}
}
