package com.nornetor.render.node;

/**
 * An attribute array of one component per vertex (attribute 4, node type 422).
 */
public abstract class ScalarArray extends AttribArray {
	protected ScalarArray(final RenderContext c, final int typeId, final int bindFlags) {
		super(c, typeId, bindFlags);
	}

	protected ScalarArray(final ScalarArray b) {
		super(b);
	}
}
