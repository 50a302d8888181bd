package com.nornetor.core.render.sprite;

/**
 * Receives triangles as x, y pairs: putTriangle takes each vertex's position followed by its
 * second pair, putTriangleSet three streams of three vertices each.
 */
public interface TriangleSink {
	void putTriangle(float x0, float y0, float x1, float y1, float x2, float y2, float x3,
			float y3, float x4, float y4, float x5, float y5);

	void putTriangleSet(float x00, float y00, float x01, float y01, float x02, float y02,
			float x10, float y10, float x11, float y11, float x12, float y12,
			float x20, float y20, float x21, float y21, float x22, float y22);
}
