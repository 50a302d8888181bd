package com.nornetor.graphics.sprite;

/**
 * Receives the triangles that StrokeBuilder makes: three vertices of x, y, u, v each, or with
 * colored vertices x, y, u, v and two more values each.
 */
public interface StrokeSink {
	void emit( float x1, float y1, float u1, float v1,
			float x2, float y2, float u2, float v2,
			float x3, float y3, float u3, float v3 );

	void emitColored( float x1, float y1, float z1, float u1, float v1, float w1,
			float x2, float y2, float z2, float u2, float v2, float w2,
			float x3, float y3, float z3, float u3, float v3, float w3 );
}
