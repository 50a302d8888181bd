/*
 * Axis-aligned rectangle stored as four public bounds. It serves both as a bounding box built up
 * by the expandTo methods and as a shape in ShapeMath's separating-axis test, through four fixed
 * edge normals and a corner projection. Bounds are not kept ordered: flip, negative scales and
 * initExpandToFit leave min above max, while normalize and setFromCorners restore order. Pooled
 * instances come from obtain, copyOf, boundingOf and their aliases, and are returned in reverse
 * order through recycle or recycleCount.
 */
package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

/**
 * A 2D rectangle describes an area in 2D space, with edges having 90 degree
 * angles. Edges parallel to the 2 axes.
 */
public class Rectangle extends GeometricShape2D
        implements AspectRatio, Projectable {

    /**
     * Four x,y pairs, one outward normal per edge; getAxes returns this array itself, so writing
     * to it changes the axes for every rectangle.
     */
    final static float[] NORMALS = { 0, -1, 1, 0, 0, 1, -1, 0 };
    /**
     * Corners of the square from -1 to 1, in the same order toCorners uses.
     */
    private final static float[] UNIT_CORNERS = {
        -1, -1, 1, -1, 1, 1, -1, 1
    };
    private final static Polygon2D UNIT_SHAPE = new Polygon2D(UNIT_CORNERS);
    static {
        UNIT_SHAPE.getTransformedPoints();
    }
    /**
     * Shared by getVertices on every rectangle; each call overwrites it.
     */
    private final static float[] cornerBuffer = new float[8];

    /**
     * Unlike Circle's pool, nothing fills this one at load, so the first obtains allocate new
     * rectangles.
     */
    private static ObjectPool pool = new ObjectPool(8);
    private static final Vector3 tmp1 = new Vector3();
    private static final Vector3 tmp2 = new Vector3();
    private static final Vector3 tmp3 = new Vector3();

    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public Rectangle() {
    }
    public Rectangle(float minX, float minY, float maxX, float maxY) {
        this.set(minX, minY, maxX, maxY);
    }
    public Rectangle(Rectangle r) {
        minX = r.minX;
        minY = r.minY;
        maxX = r.maxX;
        maxY = r.maxY;
    }
    /**
     * Keeps only the x and y bounds of the box; z is dropped.
     */
    public Rectangle(Box3 box) {
        minX = box.minX;
        minY = box.minY;
        maxX = box.maxX;
        maxY = box.maxY;
    }

    @Override // Copyable
    public Object copy() {
        return new Rectangle(this);
    }

    public static Rectangle copy(Rectangle r) {
        return (r == null) ? null : new Rectangle(r);
    }

    /**
     * Turns any inverted axes back upright.
     */
    public final void normalize() {
        // For example, minX 5 and maxX 2 become 2 and 5.
        if (minX > maxX) {
            float tmp = minX;
            minX = maxX;
            maxX = tmp;
        }
        if (minY > maxY) {
            float tmp = minY;
            minY = maxY;
            maxY = tmp;
        }
    }

    public final void set(float minX0, float minY0, float maxX0, float maxY0) {
        minX = minX0;
        minY = minY0;
        maxX = maxX0;
        maxY = maxY0;
    }

    public final void set(Rectangle box) {
        minX = box.minX;
        minY = box.minY;
        maxX = box.maxX;
        maxY = box.maxY;
    }

    /**
     * Copies the bounds of a 3D box into this 2D rectangle.
     */
    public final void set(Box3 box) {
        minX = box.minX;
        minY = box.minY;
        maxX = box.maxX;
        maxY = box.maxY;
    }

    @Override
    public final void set(GeometricShape shape) {
        if (shape instanceof Rectangle) {
            set((Rectangle)shape);
        }
        else {
            super.set(shape);
        }
    }

    /**
     * Sets this rectangle's bounds based on any 2 corner points (not
     * necessarily the opposite, top-left and bottom-right corners).
     */
    public final void setFromCorners(float x0, float y0, float x1, float y1) {
        // Orders each axis separately. For example, (4,1) and (2,3) give set(2,1,4,3). Equal
        // coordinates take the else branch, which gives the same result.
        if (x0 < x1) {
            if (y0 < y1) {
                set(x0, y0, x1, y1);
            }
            else {
                set(x0, y1, x1, y0);
            }
        }
        else if (y0 < y1) {
            set(x1, y0, x0, y1);
        }
        else {
            set(x1, y1, x0, y0);
        }
    }

    /**
     * Negative for inverted bounds. Right after initExpandToFit, -MAX_VALUE minus MAX_VALUE
     * overflows to negative infinity.
     */
    public final float width() {
        return maxX - minX;
    }
    public final float height() {
        return maxY - minY;
    }
    public final float centerX() {
        return (minX + maxX) * 0.5f;
    }
    public final float centerY() {
        return (minY + maxY) * 0.5f;
    }
    public final void getCenter(Vector3 v) {
        v.x = (minX + maxX) * 0.5f;
        v.y = (minY + maxY) * 0.5f;
        v.z = 0;
    }
    public final void getHalfSize(Vector3 v) {
        v.x = (maxX - minX) / 2f;
        v.y = (maxY - minY) / 2f;
        v.z = 0;
    }

    /**
     * Finds x, relative to the 2 x extremities of this rectangle. If x is
     * to the right of maxX, it will be greater than 1.
     */
    public final float normalizedX(float x) {
        // For example, with x bounds 10 and 20, x = 25 gives 1.5. A zero width gives infinity or
        // NaN.
        return (x - minX) / (maxX - minX);
    }

    /**
     * As normalizedX, but finds y, relative to the 2 y extremities of this
     * rectangle.
     */
    public final float normalizedY(float y) {
        return (y - minY) / (maxY - minY);
    }

    /**
     * Given a value 0 <= t <= 1, finds the x value between minX and maxX.
     * If t = 0, x = minX. If t = 1, x = maxX. If t = 0.5, x will be the
     * middle of this rectangle's x values.
     */
    public final float lerpX(float t) {
        // For example, t = 0.25 on 10..20 gives 12.5. Values of t outside 0..1 extrapolate beyond
        // the edges.
        return minX + ((maxX - minX) * t);
    }

    /**
     * As lerpX, but for the y component.
     */
    public final float lerpY(float t) {
        return minY + ((maxY - minY) * t);
    }

    /**
     * Returns true if this rectangle has exactly the submitted bounds.
     */
    public final boolean equalsBounds(float minX, float minY,
        float maxX, float maxY) {
        return (this.minX == minX) && (this.minY == minY) &&
            (this.maxX == maxX) && (this.maxY == maxY);
    }

    /**
     * Returns true if this has exactly the submitted bounds.
     */
    public final boolean equalsBounds(Rectangle box) {
        return (minX == box.minX) && (minY == box.minY) && (maxX == box.maxX) &&
            (maxY == box.maxY);
    }

    @Override // GeometricShape
    public final void initExpandToFit() {
        // Inverted sentinels make the first point set all four bounds. After expanding by (3,4),
        // both minX and maxX are 3.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
    }

    @Override // GeometricShape
    public final boolean isExpanded() {
        // Only minX is tested, so a rectangle from the constructors counts as expanded, as does
        // one left at defaults of 0.
        return minX != Float.MAX_VALUE;
    }

    @Override // GeometricShape
    public final void expandToFitPoint(float x, float y, float z) {
        // The four tests are independent rather than else-if, which lets the first point after
        // initExpandToFit set both min and max. z is ignored.
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y > maxY) {
            maxY = y;
        }
    }

    public final void expandToPoint(float x, float y) {
        if (x < minX) {
            minX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y > maxY) {
            maxY = y;
        }
    }

    public void expandToFitPoints(float[] points, int fromVertex, int vertices) {
        // fromVertex and vertices count x,y pairs, not floats. For example, fromVertex 1 with
        // vertices 2 reads points[2] through points[5].
        for (int i = fromVertex * 2, len = i + (vertices * 2); i < len; ) {
            float x = points[i++];
            float y = points[i++];
            if (x < minX) {
                minX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
        }
    }

    /**
     * Expands this rectangle to include the bounds of another.
     */
    public final void expandToFitRect(Rectangle r) {
        // A source still in the initExpandToFit state changes nothing, because its bounds never
        // pass the comparisons.
        if (r.minX < minX) {
            minX = r.minX;
        }
        if (r.minY < minY) {
            minY = r.minY;
        }
        if (r.maxX > maxX) {
            maxX = r.maxX;
        }
        if (r.maxY > maxY) {
            maxY = r.maxY;
        }
    }

    /**
     * Expands this rectangle to include the submitted points.
     */
    public final void expandToFitCorners(float minX0, float minY0,
        float maxX0, float maxY0) {
        if (minX0 < minX) {
            minX = minX0;
        }
        if (minY0 < minY) {
            minY = minY0;
        }
        if (maxX0 > maxX) {
            maxX = maxX0;
        }
        if (maxY0 > maxY) {
            maxY = maxY0;
        }
    }

    /**
     * Expands this rectangle's bounds to include the submitted circle.
     */
    public final void expandToFitCircle(float centerX, float centerY,
        float radius) {
        // Uses the circle's bounding square. For example, center (0,0) with radius 2 gives (-2,-2)
        // to (2,2).
        expandToFitCorners(centerX - radius, centerY - radius,
            centerX + radius, centerY + radius);
    }
    /**
     * As expandToFitCircle, with a parameter circle.
     */
    public final void expandToFitCircle(Circle circle) {
        expandToFitCircle(circle.centerX, circle.centerY, circle.radius);
    }

    public final void expandToFit(GeometricShape2D shape) {
        // Shapes other than Rectangle, Circle and Polygon2D, as well as null entries, leave the
        // bounds unchanged.
        if (shape instanceof Rectangle) {
            expandToFitRect((Rectangle)shape);
        }
        else if (shape instanceof Circle) {
            expandToFitCircle((Circle)shape);
        }
        else if (shape instanceof Polygon2D) {
            Polygon2D p = (Polygon2D)shape;
            expandToFitPoints(p.getVertices(), 0, p.getVertexCount());
        }
    }

    public final void expandToFit(GeometricShape2D[] shapes) {
        for (int i = 0, len = shapes.length; i < len; i++) {
            expandToFit(shapes[i]);
        }
    }

    /**
     * Expands this rectangle to include the corners of the submitted
     * shape, after pre-transforming it by the specified transform node.
     */
    public final void expandToFitTransformed(Rectangle shape,
            Transform transform) {
        // A mask of 0 means no transform bits are set, so the shape is merged as it is.
        int dirtyState = transform.getDirtyMask();

        // Short-circuit if identity.
        if (dirtyState == 0) {
            expandToFitRect(shape);
            return;
        }

        shape.getCenter(tmp2);
        shape.getHalfSize(tmp3);

        float eX, eY;
        transform.addToVector(tmp2, 1);
        // Bits 2 or 4 send the half-size through accumulate as well. Translation alone moves only
        // the center.
        if ((dirtyState & 6) != 0) {
            transform.accumulate(tmp3);
        }

        // Each corner goes through expandToFitPoint separately, so a half-size that comes back
        // negative still gives correct bounds.
        eX = tmp2.x - tmp3.x;
        eY = tmp2.y - tmp3.y;
        expandToFitPoint(eX, eY, 0);
        eX = tmp2.x + tmp3.x;
        eY = tmp2.y + tmp3.y;
        expandToFitPoint(eX, eY, 0);
    }

    @Override // GeometricShape
    public void translate(float tX, float tY, float tZ) {
        // tZ has no effect on a 2D rectangle.
        minX += tX;
        minY += tY;
        maxX += tX;
        maxY += tY;
    }

    @Override // GeometricShape2D
    public void expandInto(Rectangle rect) {
        rect.expandToFitRect(this);
    }

    @Override // GeometricShape
    public void transform(Transform transform) {
        // Scales before translating. For example, bounds 1..2 with scale 2 and translation 3 give
        // 5..7; the reverse order would give 8..10.
        if ((transform.getDirtyMask() & 2) != 0) {
            scale(transform.getScaleComponent(0) , transform.getScaleComponent(1));
        }
        if ((transform.getDirtyMask() & 1) != 0) {
            translate(transform.getComponent(0), transform.getComponent(1),
                transform.getComponent(2));
        }
    }

    /**
     * Scales this box separately on each axis.
     */
    public final void scale(float sX, float sY) {
        // Scales about the origin, not the center: bounds 2..4 with scale 2 become 4..8. Negative
        // factors leave min above max.
        minX *= sX;
        minY *= sY;
        maxX *= sX;
        maxY *= sY;
    }
    public final void scale(float s) {
        scale(s, s);
    }

    /**
     * Swapping leaves the axis inverted until normalize is called. Axis values other than 0 and 1
     * change nothing.
     */
    public final void flip(int axis) {
        float tmp;
        if (axis == 0) {
            tmp = minX;
            minX = maxX;
            maxX = tmp;
        }
        else if (axis == 1) {
            tmp = minY;
            minY = maxY;
            maxY = tmp;
        }
    }

    /**
     * Mirrors through the origin and keeps the order. For example, x bounds 1..3 become -3..-1.
     */
    public void negate() {
        float x0 = minX;
        float y0 = minY;
        minX = -maxX;
        maxX = -x0;
        minY = -maxY;
        maxY = -y0;
    }

    @Override // Projectable
    public void project(float axisX, float axisY, float[] range) {
        // Starts with an inverted range so that updateRange over the four corner projections
        // leaves the minimum and maximum.
        range[0] = Float.MAX_VALUE;
        range[1] = -Float.MAX_VALUE;
        ShapeMath.updateRange(range, (minX * axisX) + (minY * axisY));
        ShapeMath.updateRange(range, (maxX * axisX) + (minY * axisY));
        ShapeMath.updateRange(range, (maxX * axisX) + (maxY * axisY));
        ShapeMath.updateRange(range, (minX * axisX) + (maxY * axisY));
    }

    /**
     * Packs this rectangle's corners into a buffer (counterclockwise, starting
     * at the top left).
     */
    public final float[] toCorners(float[] buffer) {
        // Corner order is (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY). A null buffer is
        // replaced by a new eight-float array.
        if (buffer == null) {
            buffer = new float[8];
        }
        buffer[0] = minX;
        buffer[1] = minY;
        buffer[2] = maxX;
        buffer[3] = minY;
        buffer[4] = maxX;
        buffer[5] = maxY;
        buffer[6] = minX;
        buffer[7] = maxY;
        return buffer;
    }

    @Override // GeometricShape2D
    public float[] getVertices() {
        return toCorners(cornerBuffer);
    }

    @Override // GeometricShape2D
    public int getVertexCount() {
        return 4;
    }

    public void getVertex(int vertex, Vector3 target) {
        // Indices 0 to 3 are corners in a different order from toCorners: index 2 is (minX,maxY).
        // Indices 4 to 7 are edge midpoints, and any other index falls back to corner 0.
        switch (vertex) {
            case 0:
            default:
                target.set(minX, minY, 0);
                break;
            case 1:
                target.set(maxX, minY, 0);
                break;
            case 2:
                target.set(minX, maxY, 0);
                break;
            case 3:
                target.set(maxX, maxY, 0);
                break;
            case 4:
                target.set(minX, centerY(), 0);
                break;
            case 5:
                target.set(maxX, centerY(), 0);
                break;
            case 6:
                target.set(centerX(), minY, 0);
                break;
            case 7:
                target.set(centerX(), maxY, 0);
                break;
        }
    }

    public void getInterpolatedVertex(int vertex, float t, Vector3 target) {
        // t slides the point along one edge: 0 and the default are the minX edge, 5 the maxX edge,
        // 6 the minY edge and 7 the maxY edge.
        switch (vertex) {
            case 0:
            default:
                target.set(minX, lerpY(t), 0);
                break;
            case 5:
                target.set(maxX, lerpY(t), 0);
                break;
            case 6:
                target.set(lerpX(t), minY, 0);
                break;
            case 7:
                target.set(lerpX(t), maxY, 0);
                break;
        }
    }

    @Override // GeometricShape2D
    public float[] getAxes(GeometricShape2D other) {
        // The axes do not depend on the other shape, because a rectangle's edge normals are fixed.
        return NORMALS;
    }

    @Override // GeometricShape2D
    public int getAxisCount() {
        return 4;
    }

    /**
     * Returns true if either bound on the given axis is Float.MAX_VALUE.
     */
    public final boolean isUnboundedAxis(int axis) {
        // Only positive MAX_VALUE counts, so right after initExpandToFit both axes report
        // unbounded because of minX and minY.
        switch (axis) {
          case 0:
              return ((minX == Float.MAX_VALUE) || (maxX == Float.MAX_VALUE));
          case 1:
              return ((minY == Float.MAX_VALUE) || (maxY == Float.MAX_VALUE));
          default:
              return false;
        }
    }

    @Override // GeometricShape2D
    public final void interpolate(GeometricShape2D other,
            Rectangle cur, Rectangle next) {
        // For example, with cur spanning 0..10 and next 100..120, the scale is 2 and other's x
        // bounds 2..5 map to 104..110. A cur of zero width gives infinite or NaN scales.
        Rectangle otherR = (Rectangle)other;

        float scaleX = next.width() / cur.width();
        float scaleY = next.height() / cur.height();

        minX = next.minX + ((otherR.minX - cur.minX) * scaleX);
        maxX = next.minX + ((otherR.maxX - cur.minX) * scaleX);
        minY = next.minY + ((otherR.minY - cur.minY) * scaleY);
        maxY = next.minY + ((otherR.maxY - cur.minY) * scaleY);
    }

    @Override // GeometricShape2D
    public final float area() {
        // Negative when exactly one axis is inverted.
        return width() * height();
    }

    @Override // AspectRatio
    public final float getAspectRatio() {
        // For example, a width of 4 and a height of 2 give 2, and the inverse gives 0.5.
        return width() / height();
    }

    @Override // AspectRatio
    public final float getInverseAspectRatio() {
        return height() / width();
    }

    // *************************************************************
    // Static methods.
    // *************************************************************

    public static Rectangle obtain() {

        // A null slot has never held a rectangle, so a new one is stored there and reused after
        // recycling.
        GeometricShape item = pool.take();
        if (item == null) {
            // Empty slot: fill it with a new rectangle.
            return (Rectangle)pool.add(new Rectangle());
        }
        return (Rectangle)item;
    }

    /**
     * Releases the last rectangle obtained, whichever it is.
     */
    public static void recycle() {
        pool.pop();
    }

    public static void recycleCount(int count) {
        // Releases the last count pooled rectangles at once.
        pool.popMany(count);
    }

    public static Rectangle boundingOf(GeometricShape2D[] shapes) {
        // An empty array leaves the inverted sentinels, so isExpanded on the result returns false.
        // The caller must recycle the result.
        Rectangle item = obtain();
        item.initExpandToFit();
        item.expandToFit(shapes);
        return item;
    }

    public static Rectangle copyOf(Rectangle shape) {
        Rectangle item = obtain();
        item.set(shape);
        return item;
    }

    public static Rectangle fromBounds(Box3 shape) {
        Rectangle item = obtain();
        item.set(shape);
        return item;
    }

    @Override // GeometricShape
    public void releaseScratchShape() {
        // Calls the static recycle, so this releases the most recently obtained rectangle, not
        // necessarily this one.
        recycle();
    }

    @Override // GeometricShape2D
    public GeometricShape2D getScratchShapeTransformed(Transform transform) {
        GeometricShape2D shape;

        // Rotation needs a polygon; otherwise a rectangle copy suffices.
        if ((transform.getDirtyMask() & 4) != 0) {
            Polygon2D p = Polygon2D.obtain();
            shape = (GeometricShape2D)p;
            p.set(this);
        }
        else {
            shape = (GeometricShape2D)copyOf(this);
        }
        shape.transform(transform);
        return shape;
    }

    // Other names the callers use.

    public static Rectangle obtain(Box3 shape) {
        return fromBounds(shape);
    }

    public static Rectangle acquireTemp() {
        return obtain();
    }

    public static void releaseTemp() {
        recycle();
    }

    public static void release() {
        recycle();
    }

    /**
     * Inverted bounds, so that the first shape expanded into this sets them.
     */
    public final void setEmpty() {
        // Same sentinels as initExpandToFit: the first expandToFit call sets all four bounds.
        initExpandToFit();
    }

    public final float getWidth() {
        return width();
    }

    /**
     * True when the rectangle with the given corners lies wholly inside this one.
     */
    public final boolean containsRect(float minX0, float minY0, float maxX0, float maxY0) {
        // Edges are inclusive. For example, 0..10 contains 0..10 itself, but not -1..5.
        return minX0 >= minX && minY0 >= minY && maxX0 <= maxX && maxY0 <= maxY;
    }

    /**
     * The larger of width and height.
     */
    public final float getSize() {
        return Math.max(width(), height());
    }

    public final float getCenterX() {
        return centerX();
    }

    public final float interpolateX(float t) {
        return lerpX(t);
    }
}
