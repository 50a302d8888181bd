package com.nornetor.core.scene.render;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.scene.nodes.Alignment;
import com.nornetor.math.vector.Vector3;

/**
 * Spreads nodes along an axis, the way Alignment lines them up.
 */
public final class SpanRenderer {
	private SpanRenderer() {
	}

	public static void fillSpan(ObjectArray children, Vector3 origin, int axis, float min, float step, int flags, float max) {
		Alignment.align(children, origin, axis, min, step, flags, max);
	}
}
