package com.nornetor.render.node;

/**
 * Group node made for node type 417.
 */
public class LayerNode extends SortedGroup {
	public LayerNode(RenderContext ctx) {
		super(ctx, 417);
	}

	protected LayerNode(LayerNode src) {
		super(src);
	}

	@Override
	public Object copy() {
		return new LayerNode(this);
	}
}
