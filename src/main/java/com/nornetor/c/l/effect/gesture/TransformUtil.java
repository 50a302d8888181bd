/*
 * Maps view coordinates into the scene. A ray taken from the view's draw offset is intersected
 * with a box built from the body part's rectangle with maxZ set to 0. transformBounds maps the
 * minimum and maximum corners this way, writing the y values crosswise: the minimum corner's y
 * goes to maxY. Every call uses one static Ray3D as scratch.
 */
package com.nornetor.c.l.effect.gesture;

import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.game.screen.ScreenBase;
import com.nornetor.math.vector.Vector3;
import com.nornetor.render.node.Renderable;

public abstract class TransformUtil extends ScreenBase {
	private static final Ray3D tmpMatrix = new Ray3D();
	
	public static void transformPoint(BuoyantEntity scene, Renderable view, Vector3 input, Vector3 result) {
		Ray3D matrix = tmpMatrix;
		view.drawOffset(input.x, input.y, matrix);
		Rectangle bodySurface = scene.getBodyPart();
		// The pooled box is handed back by Box3.recycle after the intersection.
		Box3 box = Box3.obtain();
		box.setFromRect(bodySurface);
		box.maxZ = 0;
		box.intersectRay(matrix, result);
		Box3.recycle();
	}
	public static void transformBounds(BuoyantEntity scene, Renderable view, Box3 input, Box3 result) {
		Vector3 inputPoint = Vector3.obtain();
		Vector3 resultPoint = Vector3.obtain();

		inputPoint.set(input.minX, input.minY, input.minZ);
		transformPoint(scene, view, inputPoint, resultPoint);
		result.minX = resultPoint.x;
		result.maxY = resultPoint.y;
		result.minZ = resultPoint.z;
		
		inputPoint.set(input.maxX, input.maxY, input.maxZ);
		transformPoint(scene, view, inputPoint, resultPoint);
		result.maxX = resultPoint.x;
		result.minY = resultPoint.y;
		result.maxZ = resultPoint.z;

		// This returns the two vectors obtained at the start of the method.
		Vector3.releaseMany(2);
	}

}
