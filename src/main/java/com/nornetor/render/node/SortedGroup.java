package com.nornetor.render.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.c.scene.NodeUtils;

/**
 * Group node of a render context (node type 105). It passes colour changes of its children up,
 * supplies the lights of its subtree to a view, and, as the root of a skeleton, brings the bone
 * transforms up to date.
 */
public class SortedGroup extends Node {
	private final ObjectArray lights = new ObjectArray(4, 4);

	public SortedGroup(RenderContext ctx) {
		this(ctx, 105);
	}

	protected SortedGroup(RenderContext ctx, int type) {
		super(ctx, type);
	}

	protected SortedGroup(SortedGroup src) {
		super(src);
	}

	@Override
	public Object copy() {
		return new SortedGroup(this);
	}

	/**
	 * Stores in each bone of this subtree the transform from the bone to the top of the stack,
	 * optionally scaled.
	 */
	public void applyTransforms(MatrixStack stack, UniformScaleTransform scale) {
		drawChildren(stack, scale);
	}

	/**
	 * The spotlights (node type 420) in this subtree, collected anew on each call.
	 */
	public ObjectArray getLights() {
		lights.clear();
		NodeUtils.findStateInRange(this, 420, -2, lights);
		return lights;
	}

	/**
	 * A child's colour changed: the change counts as one of this group's own.
	 */
	public void onChildColorChanged(Node child, int status) {
		onColorChanged(status);
	}
}
