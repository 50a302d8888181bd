package com.nornetor.engine.graphics.render.batch;

import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.VertexBuffer;
import com.nornetor.scene.node.ColoredElement;

/**
 * Joins the vertex buffers of elements that share a style, so they are drawn as one batch.
 */
public final class BatchBinder {
	private BatchBinder() {
	}

	/**
	 * Every element must be Attachable with a VertexBuffer entity.
	 */
	public static void bind(ColoredElement[] nodes) {
		final VertexBuffer[] buffers = new VertexBuffer[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			final ColoredElement node = nodes[i];
			node.addFlags(524288);
			node.orFlags(2, 8);
			buffers[i] = (VertexBuffer) ((Attachable) node).getEntity();
		}
		VertexBuffer.linkBuffers(buffers);
	}
}
