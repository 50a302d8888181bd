/*
 * Base of the 2D and 3D shapes: it provides null-tolerant copy helpers, a loop that feeds indexed
 * vertex data into expandToFitPoint, and default bodies that only report through
 * Log2.failUnimplemented until a subclass overrides them. Building bounds follows the order
 * initExpandToFit, then any number of expandToFitPoint or expandToFitIndexed calls, then
 * isExpanded to check that at least one point arrived.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.core.util.Copyable;

/**
 * Describes a shape in 2- or 3-dimensional mathematical space.
 */
public abstract class GeometricShape implements Copyable {

    public static GeometricShape copy(GeometricShape shape) {
        return (shape == null) ? null : (GeometricShape)shape.copy();
    }

    /**
     * A null shape gives null. A null target gets a fresh copy. Otherwise the target is reused
     * through set, so its subclass decides what is copied.
     */
    public static GeometricShape copyInto(GeometricShape shape,
                GeometricShape target) {
        if (shape == null) {
            return null;
        }
        if (target == null) {
            return (GeometricShape)shape.copy();
        }
        target.set(shape);
        return target;
    }

    /**
     * Does nothing here; subclasses that accept a shape of their own type override it and fall
     * back to this for other types.
     */
    public void set(GeometricShape shape) {
    }

    /**
     * Called before a series of calls to expandToFitPoint.
     */
    public void initExpandToFit() {
        Log2.failUnimplemented("GeometricShape", "initExpandToFit");
    }

    /**
     * Returns true if this box has had expandToFitPoint called on
     * it at least once.
     */
    public boolean isExpanded() {
        Log2.failUnimplemented("GeometricShape", "isExpanded");
        return false;
    }

    public void expandToFitPoint(float x, float y, float z) {
        Log2.failUnimplemented("GeometricShape", "expandToFitPointF");
    }

    /**
     * Expands this shape to contain the points found in some array of vertices.
     */
    public final void expandToFitIndexed(short[] elements, float[] vertices,
            int minVertex, int maxVertex, int dimensions, int stride) {
        float x = 0, y = 0, z = 0;

        // Visits vertices minVertex up to maxVertex minus one. stride counts floats per vertex.
        // For example, stride 3 with elements[minVertex] equal to 4 reads vertices[12], [13] and
        // [14].
        for (; minVertex < maxVertex; minVertex++) {
            int offset = stride *
                (elements == null ? minVertex : (int)elements[minVertex]);
            x = vertices[offset++];
            y = vertices[offset++];
            // For 2D data z is never assigned, so every point is passed with z = 0.
            if (dimensions >= 3) {
                z = vertices[offset];
            }
            expandToFitPoint(x, y, z);
        }
    }

    public abstract void translate(float tX, float tY, float tZ);
    public abstract void transform(Transform transform);

    public boolean intersect(GeometricShape shape) {
        Log2.failUnimplemented("GeometricShape", "intersect");
        return false;
    }

    public void releaseScratchShape() {
        Log2.failUnimplemented("GeometricShape", "releaseScratchShape");
    }
}
