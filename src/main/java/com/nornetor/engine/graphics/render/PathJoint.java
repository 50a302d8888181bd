package com.nornetor.engine.graphics.render;

import com.nornetor.graphics.sprite.StrokeBuilder;
import com.nornetor.graphics.sprite.StrokeSink;

/**
 * Joined outlines of closed paths.
 */
public abstract class PathJoint {

	/**
	 * Strokes the closed polygon, as StrokeBuilder.strokeJoined.
	 */
	public static void strokeJoined(StrokeSink sink, float[] vertices, float[] edges,
			float tangentLength, float miterLimit, float flowLength) {
		StrokeBuilder.strokeJoined(sink, vertices, edges, tangentLength, miterLimit, flowLength);
	}
}
