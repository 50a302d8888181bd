package com.nornetor.c.q.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.DefaultSweepCache;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.geometry.SweepCache;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.util.CountingSink;
import com.nornetor.math.vector.Vector3;

public class RenderUtil {
	/**
	 * Shared static scratch rays. Each nested call with a non-clean model takes the next slot.
	 */
	private static final Ray3D[] pool = new Ray3D[16];
	private static int depth = 0;
	private static final RotatableTransform tempMatrix = new Matrix4();
	private static final float[] weights = new float[4];
	
	static {
		for (int i = 0; i < 16; i++) {
			pool[i] = new Ray3D();
		}
	}

	/**
	 * render the renderable in the given context. if the model is
	 * not clean, the context is first transformed by the negated model.
	 * 
	 * @param renderable - the renderable to render
	 * @param model - the model to render atop, may be null
	 * @param ctx - the context in which to render
	 * @param relayout - passed on to the renderable
	 */
	public static void renderWithClip(Renderable renderable, Transform model, Ray3D ctx, CountingSink relayout) {
		Ray3D r2;
		boolean cleanModel = model == null || model.isClean();
		// Only the outermost call copies ctx into pool[0]. Nested calls ignore their ctx, and each
		// transform starts again from pool[0].
		boolean tree0 = depth == 0;
		
		if (tree0) {
			pool[0].copyFrom(ctx);
			depth++;
		}
		
		if (cleanModel) {
			r2 = pool[0];
		}
		else {
			r2 = pool[depth++];

			r2.copyFrom(pool[0]);
			// The negated model transform is applied to a copy, so pool[0] stays unchanged for
			// later calls.
			tempMatrix.applyFrom(model);
			tempMatrix.negate();
			r2.transform(tempMatrix);
		}
		
		renderable.render(r2, relayout);
		
		// Depth is undone in reverse order, so it ends at its value on entry.
		if (!cleanModel) depth--;		
		if (tree0) depth--;
	}
	
	public static void renderScaled(Renderable item, Vector3 anchor, float scale, CountingSink loader, int priority) {
		if (loader instanceof SweepCache) {
			// The weights array is shared, so slots 1..3 keep earlier values for SweepCaches other
			// than DefaultSweepCache.
			weights[0] = scale;
			
			if (loader instanceof DefaultSweepCache) {
				anchor.toArray(weights, 1);
			}
			
			((SweepCache)loader).sweep(item, weights);
		}
		else {
			loader.submit(item);
		}
	}
	
	/**
	 * draw a rectangular path. a width or height of MAX_VALUE
	 * leaves that edge at MAX_VALUE.
	 * 
	 * @param item - the renderable to set
	 * @param minX - left-most edge
	 * @param minY - bottom
	 * @param width - width
	 * @param height - height
	 */
	public static void drawRect(Renderable item, float minX, float minY, float width, float height) {
		// The box comes from Box3's pool and is recycled right after addPath, so addPath should
		// not keep it. Example: minX 2, width 5 gives a right edge of 7.
		Box3 bar = Box3.obtain();
		bar.setRect(minX, minY, 
			(width == Float.MAX_VALUE) ? width : (minX + width), 
			(height == Float.MAX_VALUE) ? height : (minY + height));
		item.addPath(bar);
		Box3.recycle();
	}
	
	/**
	 * draw a rectangular path into this renderable
	 * 
	 * @param foo - the renderable to set
	 * @param rect - the rect to convert into a path and add to foo
	 */
	public static void drawPath(Renderable foo, Rectangle rect) {
		Box3 bar = Box3.obtain();
		bar.setFromRect(rect);
		foo.addPath(bar);
		Box3.recycle();
	}

	/**
	 * return the index for which the given list item is Renderable,
	 * and its path's getSize(axis) is biggest of all.
	 * 
	 * @param src - the list to examine
	 * @return an index into src, or -1 if no such
	 */
	public static int indexOfMaxAt(ObjectArray src, int axis) {
		float max = 0;
		int biggestIndex = -1;

		// j walks the slots and i counts the non-null items against getNonNullCount.
		for (int i = 0, j = 0, count = src.getNonNullCount(); i < count; j++) {
			Object bar = src.get(j);
			Renderable item;
			
			if (bar instanceof Renderable) {
				item = (Renderable)bar;
				Box3 path = item.getPath();
				
				if (path != null) {
					float value = path.getSize(axis);

					// Strict > keeps the earliest index on ties. Sizes of 0 or less are never
					// chosen, so the result is -1 if every size is 0 or less.
					if (value > max) {
						max = value;
						biggestIndex = j;
					}
				}
				
				i++;
			}
			else if (bar != null) {
				i++;
			}
		}

		return biggestIndex;
	}

	/**
	 * return the size of the "largest" Renderable in src along the given axis.
	 * 
	 * @param src - the list to examine
	 * @param axis - the axis to measure along
	 * @return the largest size in the list, or 0 if there is none
	 */
	public static float maxValueAt(ObjectArray src, int axis) {
		float rc = 0f;
		int index = indexOfMaxAt(src, axis);

		if (index != -1) {
			rc = ((Renderable)src.get(index)).getPath().getSize(axis);
		}

		return rc;
	}

	public static float sumAt(ObjectArray src, int axis) {
		float rc = 0f;
		int j = 0;

		for (int i = 0, count = src.getNonNullCount(); i < count; j++) {
			Object bar = src.get(j);
			
			if (bar instanceof Renderable) {
				Box3 path = ((Renderable)bar).getPath();
				
				if (path != null) {
					rc += path.getSize(axis);
				}
				
				i++;
			}
			else if (bar != null) {
				i++;
			}
		}
		
		return rc;
	}
}
