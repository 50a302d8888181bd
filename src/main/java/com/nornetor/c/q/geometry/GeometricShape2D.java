package com.nornetor.c.q.geometry;

import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

/**
 * Describes a shape in 2-dimensional mathematical space.
 */
public abstract class GeometricShape2D extends GeometricShape
        implements Projectable {

    private static final Vector3 scratch = new Vector3();

    /**
     * Finds the minimum distance 'intersection vector' between this bound
     * and a submitted one. The distance, if returned, is the distance that
     * must be added to this vector's origin to separate it from the
     * submitted one.
     */
    public float distanceTo(GeometricShape2D other, Vector3 target) {
        // Separating-axis test, first on this shape's axes and then on the other's; any 0 means
        // the shapes are apart.
        float[] axes = getAxes(other);
        float dist = ShapeMath.separation(this, axes, getAxisCount(),
            other, target);
        if (dist <= 0f) {
            return 0f;
        }

        float distalt = 0f;
        if (target != null) {
            // The second separation call overwrites target, so the first axis is saved here.
            scratch.set(target);
        }

        // Now check in *context* of the other shape.
        float[] altax = other.getAxes(this);
        distalt = ShapeMath.separation(other, altax, other.getAxisCount(),
            this, target);
        if (distalt <= 0f) {
            return 0f;
        }

        // The shortest distance of the 2 separations is the displacement we
        // return.
        if (dist < distalt) {
            if (target != null) {
                // Restores the first axis when the first separation is the smaller one.
                target.set(scratch);
            }
            return dist;
        }
        else {
            return distalt;
        }
    }

    public void setDetail(int detailLevel) {
    }

    /**
     * Returns a 2D shape to use as a scratch shape. Caller must be sure
     * to release it. The base implementation reports the missing override
     * and returns null.
     */
    public GeometricShape2D getScratchShapeTransformed(Transform transform) {
        Log2.failUnimplemented("GeometricShape2D", "getScratchShapeTransformed");
        return null;
    }

    public abstract void interpolate(GeometricShape2D other,
            Rectangle cur, Rectangle next);
    public abstract float[] getAxes(GeometricShape2D other);
    public abstract void expandInto(Rectangle rect);
    public abstract float[] getVertices();
    public abstract int getVertexCount();
    public abstract int getAxisCount();
    public abstract float area();
}
