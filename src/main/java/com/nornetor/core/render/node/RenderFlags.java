package com.nornetor.core.render.node;

import com.nornetor.packing.BitUtils;

/**
 * Vertex format bits of the shader pipeline.
 */
public final class RenderFlags {
	/**
	 * Bit 64 << i enables texture coordinates of unit i; two units.
	 */
	public static final int TEXTURE_BITS = BitUtils.repeatBits(64, 2);

	private RenderFlags() {
	}
}
