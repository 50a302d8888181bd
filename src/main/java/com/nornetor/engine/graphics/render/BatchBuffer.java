package com.nornetor.engine.graphics.render;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.VertexBuffer;

/**
 * Vertex buffer that batches the quads and triangles of sprites; buffers of one group are joined
 * with linkBuffers.
 */
public abstract class BatchBuffer extends VertexBuffer {
	protected BatchBuffer(final RenderContext context, final int flags) {
		super(context, flags);
	}

	protected BatchBuffer(final BatchBuffer src) {
		super(src);
	}
}
