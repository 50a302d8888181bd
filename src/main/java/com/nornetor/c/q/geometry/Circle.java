/*
 * Represents a circle by its center and radius, and supplies what ShapeMath's separating-axis test
 * needs: one vertex at the center, one axis from the center toward the other shape's nearest
 * vertex, and a projection spanning the center's projection plus and minus the radius. Scratch
 * circles come from a static ObjectPool stack that the class fills with eight instances when it
 * loads, and obtain and recycle must be paired in last-in, first-out order. getVertices and
 * getAxes hand back the same static two-float array, so each call overwrites the previous result
 * for every circle.
 */
package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;

/**
 * A 2D circle.
 */
public class Circle extends GeometricShape2D implements Projectable {

    private static final Vector3 tmpVec = new Vector3();
    private static final float[] tmpCoords = new float[2];

    /**
     * Eight obtains followed by eight recycles leave the stack empty, but every slot already holds
     * a Circle, so later obtains reuse those instead of allocating.
     */
    private static final ObjectPool pool = new ObjectPool(8);
    static {
        for (int i = 0; i < 8; i++) {
            Circle.obtain();
        }
        for (int i = 0; i < 8; i++) {
            Circle.recycle();
        }
    }

    public float centerX;
    public float centerY;
    public float radius;

    public Circle() {
    }
    public Circle(float centerX0, float centerY0, float radius0) {
        set(centerX0, centerY0, radius0);
    }
    public Circle(Circle c) {
        set(c);
    }

    @Override // Copyable
    public Object copy() {
        return new Circle(this);
    }

    public void set(Circle shape) {
        this.centerX = shape.centerX;
        this.centerY = shape.centerY;
        this.radius = shape.radius;
    }
    public void set(float centerX0, float centerY0, float radius0) {
        this.centerX = centerX0;
        this.centerY = centerY0;
        this.radius = radius0;
    }

    @Override // GeometricShape
    public final void set(GeometricShape shape) {
        if (shape instanceof Circle) {
            set((Circle)shape);
        }
        else {
            super.set(shape);
        }
    }

    /**
     * Translates this circle's center.
     */
    public void translate(float tX, float tY, float tZ) {
        centerX += tX;
        centerY += tY;
    }

    /**
     * Adjusts this circle to reflect the effects of the submitted
     * transform. If the transform rotates this circle, its coordinates
     * will change, however its radius wont.
     */
    public void transform(Transform transform) {
        int dirtyState = transform.getDirtyMask();
	
	// Short-circuit if dirty attributes are 0.
	if (dirtyState == 0) {
            return;
	}

	// The center is loaded with z set to 0 so the transform sees it as a point in the plane; only
	// x and y are read back.
	tmpVec.x = centerX;
	tmpVec.y = centerY;
	tmpVec.z = 0;

        // Translation.
	transform.addToVector(tmpVec, 1);
        centerX = tmpVec.x;
        centerY = tmpVec.y;
        // Only the radius is scaled, taken from the Z scale when bit 2 of the mask is set, so a
        // translate-only transform leaves it unchanged.
        if ((dirtyState & 2) != 0) {
            radius *= transform.getScaleZ();
        }
    }

    /**
     * Returns the area of this 2D spherical shape. (ie, an amount of real
     * estate).
     */
    public final float area() {
        return 3.1415927f * radius * radius;
    }

    @Override // GeometricShape2D
    public float[] getVertices() {
        // The buffer is shared by all circles, so callers must read it before the next getVertices
        // or getAxes call on any circle.
        tmpCoords[0] = centerX;
        tmpCoords[1] = centerY;
        return tmpCoords;
    }

    @Override // GeometricShape2D
    public int getVertexCount() {
        return 1;
    }

    @Override // GeometricShape2D
    public float[] getAxes(GeometricShape2D other) {
        float[] vertices = other.getVertices();
        float[] ax = tmpCoords;
        // The returned value is treated as a vertex index and doubled into an offset in the packed
        // x,y array; the axis then points from this center toward that vertex.
        int bIdx = 2 * PointTransforms.nearestPoint(vertices, 0,
		other.getVertexCount(), centerX, centerY);
        // When other is a circle, vertices and ax are the same array, but each element is read
        // before it is written, so the result is still correct.
        ax[0] = vertices[bIdx + 0] - centerX;
        ax[1] = vertices[bIdx + 1] - centerY;
	Vector2.normalize(ax);
        return ax;
    }

    @Override // GeometricShape2D
    public int getAxisCount() {
        return 1;
    }

    @Override // GeometricShape2D
    public final void interpolate(GeometricShape2D other,
            Rectangle cur, Rectangle next) {
        Circle otherC = (Circle)other;

        // Maps the other circle from the cur frame into the next frame. For example, with cur
        // spanning 0..10 and next 0..20, a center x of 5 becomes 10 and a radius of 2 becomes 4.
        // The radius follows the X scale only.
        float scaleX = next.width() / cur.width();
        float scaleY = next.height() / cur.height();

        centerX = next.minX + ((otherC.centerX - cur.minX) * scaleX);
        centerY = next.minY + ((otherC.centerY - cur.minY) * scaleY);
        radius = otherC.radius * scaleX;
    }

    @Override // GeometricShape2D
    public void expandInto(Rectangle rect) {
        rect.expandToFitCircle(centerX, centerY, radius);
    }

    @Override // Projectable
    public void project(float axisX, float axisY, float[] range) {
        Circle.projectOnAxis(centerX, centerY, radius, axisX, axisY, range);
    }

    /**
     * Projects a circle (cX, cY, radius) onto the specified axis.
     */
    public static void projectOnAxis(float cX, float cY, float radius, float axisX,
            float axisY, float[] range) {
        float x0, x1, y0, y1;
        // For a unit axis the two points are the circle's extreme points along it. For example,
        // center (3,4), radius 2 and axis (1,0) give v0 = 5 and v1 = 1, so the range is [1,5]. An
        // axis that is not unit length scales both ends by its squared length.
        x0 = axisX * radius;
        y0 = axisY * radius;
        x1 = -x0;
	y1 = -y0;
	x0 += cX;
	x1 += cX;
	y0 += cY;
	y1 += cY;

	float v0 = (x0 * axisX) + (y0 * axisY);
	float v1 = (x1 * axisX) + (y1 * axisY);

        // With a positive radius, v0 is the larger value. The comparison still orders the range
        // when the radius is negative.
        if (v0 < v1) {
            range[0] = v0;
            range[1] = v1;
        }
        else {
            range[0] = v1;
            range[1] = v0;
        }
    }

    // *************************************************************
    // Static methods.
    // *************************************************************

    public static Circle obtain() {

        // take returns null for a slot that has never been filled; add stores the new circle in
        // that slot so later obtains reuse it.
        GeometricShape item = pool.take();
        if (item == null) {
            // Empty slot: fill it with a new circle.
            return (Circle)pool.add(new Circle());
        }
        return (Circle)item;
    }

    public static void recycle() {
        // Pops whichever circle was obtained last, not a specific instance.
        pool.pop();
    }

    @Override // GeometricShape
    public void releaseScratchShape() {
        // This calls the static recycle, so it releases the most recently obtained circle whether
        // or not that is this one.
        recycle();
    }

    @Override // GeometricShape2D
    public GeometricShape2D getScratchShapeTransformed(Transform transform) {
        // The copy comes from the pool, so the caller must release it with releaseScratchShape
        // before releasing any circle obtained earlier.
        Circle shape = obtain();
        shape.set(this);
        shape.transform(transform);
        return shape;
    }
}
