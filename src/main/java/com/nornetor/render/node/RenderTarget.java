package com.nornetor.render.node;

import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.PooledStack;
import com.nornetor.gl.render.EglHost;
import com.nornetor.scene.node.Canvas2;

/**
 * 3D drawing driver: the Canvas2 that GL renders through.
 */
public abstract class RenderTarget extends Canvas2 {

	protected RenderTarget(final EglHost host) {
		super(host, 0);
	}

	@Override
	protected MatrixStack createRenderer() {
		return new PooledStack(4, 16);
	}
}
