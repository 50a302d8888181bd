package com.nornetor.render.node;

import com.nornetor.packing.ValueConverter;

/**
 * Constants of the mesh pipeline: the converter skinning weights are stored with.
 */
public final class RenderConstants {
	public static final ValueConverter CONVERSION_MODE = CopyMode.MODE_EXACT;

	private RenderConstants() {
	}
}
