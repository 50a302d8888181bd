/*
 * Colored element that draws a polyline from a flat x,y vertex array. The array holds four floats
 * by default, written by setCoords. Each point is offset by the transform's translation. Bounds
 * cover the vertices, each padded by angle on every side, and are negated unless hasFlags(4, 4)
 * holds.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.Drawable;

/**
 * 頂点を結ぶ線を描画するデータを保持します。
 */
public class QuadImage extends ColoredElement implements Drawable {
	/**
	 * 頂点配列
	 */
	protected float[] vertices;
	/**
	 * 各頂点の周囲に広げる大きさ。境界の計算に利用される
	 */
	private float angle;

	protected QuadImage(ImageFactory owner, int type, int mode, int flip) {
		super(owner, type, mode, flip);
		this.orFlags(2, 4);
		this.vertices = new float[4];
	}

	protected QuadImage(QuadImage src) {
		super(src);
		this.vertices = (float[])ArrayUtil.cloneArray(src.vertices);
		this.angle = src.angle;
	}

	@Override
	public Object copy() {
		return new QuadImage(this);
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public final float getAngle() {
		return angle;
	}

	/**
	 * ライン描画用のcoordsをセットします。
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setCoords(float left, float top, float right, float bottom) {
		this.vertices[0] = left;
		this.vertices[1] = top;
		this.vertices[2] = right;
		this.vertices[3] = bottom;
		this.requestRedraw();
	}

	@Override
	protected Box3 transformBounds(Box3 result, Box3 dim) {
		appendQuads(dim, vertices, angle);
		if(!hasFlags(4, 4)) {
			dim.negate();
		}
		return dim;
	}

	/**
	 * @param result	Box3
	 * @param vertices	float[]
	 * @param angle		float
	 */
	protected static void appendQuads(Box3 result, float[] vertices, float angle) {
		result.initExpandToFit();
		// With angle 0 the box just fits the points. Otherwise each point adds a square of
		// half-side angle, so point (10, 5) with angle 2 covers (8, 3) to (12, 7).
		if(angle == 0) {
			for(int i = 0; i < vertices.length; i += 2) {
				result.expandToFitPoint(vertices[i + 0], vertices[i + 1], 0);
			}
		} else {
			for(int i = 0; i < vertices.length; i += 2) {
				float centerX = vertices[i + 0];
				float centerY = vertices[i + 1];
				result.expandToFitPoint(centerX - angle, centerY - angle, 0);
				result.expandToFitPoint(centerX + angle, centerY - angle, 0);
				result.expandToFitPoint(centerX - angle, centerY + angle, 0);
				result.expandToFitPoint(centerX + angle, centerY + angle, 0);
			}
		}
	}

	@Override
	public void draw(Canvas2 canvas, Transform sceneNode, int mode) {
		float x = sceneNode.getComponent(0);
		float y = sceneNode.getComponent(1);
		// The color is blended once, before the loop, so every segment shares the same color and
		// mode.
		canvas.blendAlpha(color, mode);
		int currentIndex = 0;
		int count = quadCount(vertices.length);
		// Segment i joins point i to point i+1. With the default four floats this is one line from
		// (left, top) to (right, bottom).
		for(int i = 0, nextIndex = 2; i < count; i++, currentIndex = nextIndex, nextIndex += 2) {
			canvas.drawLine(vertices[currentIndex + 0] + x, vertices[currentIndex + 1] + y, vertices[nextIndex + 0] + x, vertices[nextIndex + 1] + y);
		}
	}

	/**
	 * 頂点情報の配列長を指定して線の数を返します。
	 * @param vertices	int
	 * @return	int
	 */
	protected static int quadCount(int vertices) {
		// Points minus one: 2 floats give 0 lines, and 0 floats give -1, so the draw loop never
		// runs.
		return vertices / 2 - 1;
	}
}
