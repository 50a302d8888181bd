package com.nornetor.render.node;

import com.nornetor.packing.ValueConverter;

/**
 * Settings shared by the mesh nodes: the converter morph data is copied with.
 */
public final class NodeSettings {
	public static ValueConverter conversionMode = CopyMode.MODE_EXACT;

	private NodeSettings() {
	}
}
