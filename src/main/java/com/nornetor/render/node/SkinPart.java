package com.nornetor.render.node;

/**
 * The sprite node a RenderContext makes for node type 401.
 */
public class SkinPart extends Sprite {
	public SkinPart(RenderContext ctx) {
		super(ctx);
	}

	protected SkinPart(SkinPart rhs) {
		super(rhs);
	}

	@Override
	public Object copy() {
		return new SkinPart(this);
	}
}
