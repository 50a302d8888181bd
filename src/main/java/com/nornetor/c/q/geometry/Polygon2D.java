/*
 * Stores a 2D polygon as interleaved x,y corner values and serves shape queries from three lazily
 * rebuilt caches: unit edge normals, vertex bisectors, and area with centroid, each guarded by its
 * own dirty flag. Mutators such as translate, transform, interpolate and transformBuffers raise
 * only the flags they affect, and the getters recompute on first use. getAxes and project supply
 * edge-normal axes and min/max extents for separating-axis style overlap tests. A static pool,
 * prefilled with eight polygons at class load, hands out scratch copies through obtain and takes
 * them back through recycle.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.FloatArray;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector2;

/**
 * A polygon defined by the corner points of a convex or concave polygon.
 */
public class Polygon2D extends GeometricShape2D implements Projectable {
    private float[] points;         // points of the corners (x0, y0, x1, y1, ...)
    private int count;              // number of corners
    private float[] normals;        // vertex bisectors
    /**
     * A dirty flag means its cache must be rebuilt before use; until then the array may be null or
     * longer than count*2.
     */
    private boolean normalsDirty = true;
    private float[] transformedPoints; // edge normals
    private boolean transformedDirty = true;
    private float area, centroidX, centroidY;
    private boolean areaDirty = true;
    /**
     * Static scratch that receives the centroid from computeArea; shared by every polygon.
     */
    private static final float[] extremes = new float[2];
    
    private static ObjectPool pool = new ObjectPool(8);
    
    static {
        // Obtaining eight polygons from the empty pool adds eight new 4-corner polygons, and the
        // matching recycles leave them ready for reuse.
        for (int i = 0; i < 8; ++i) {
            obtain();
        }
        for (int i = 0; i < 8; ++i) {
            recycle();
        }
    }
    
    private static final ObjectArray scratchPath = new ObjectArray(8, 8);
    private static final IntArray scratchHull = new IntArray(8, 8);
    private static final FloatArray scratchSegments = new FloatArray(16, 16);

    public Polygon2D(Polygon2D original) {
        copyFrom(original);
    }
    
    /**
     * Copies size corners starting at corner startIndex, so startIndex 1 and size 3 copy floats 2
     * to 7 of src; the caches start null and dirty.
     */
    public Polygon2D(float[] src, int startIndex, int size) {
        final int length = size * 2;
        count = size;
        points = new float[length];
        System.arraycopy(src, startIndex * 2, points, 0, length);
    }
    
    public Polygon2D(float[] src) {
        this(src, 0, src.length / 2);
    }
    
    public Polygon2D(int size) {
        this(new float[size * 2]);
    }
    
    @Override
    public Object copy() {
        return new Polygon2D(this);
    }
    
    @Override
    public final float[] getVertices() {
        return points;
    }
    
    @Override
    public final int getVertexCount() {
        return count;
    }
    
    /**
     * Sums the vertex counts of an array of polygons.
     */
    public static int totalCount(Polygon2D[] polys) {
        int size = 0;
        for (int i = 0; i < polys.length; ++i) {
            size += polys[i].getVertexCount();
        }
        return size;
    }
    
    @Override
    public float[] getAxes(GeometricShape2D shape) {
        return getTransformedPoints();
    }
    
    @Override
    public int getAxisCount() {
        return count;
    }
    
    /**
     * Cache arrays and flags are taken over along with the points, so caches clean in the original
     * need no rebuild in the copy.
     */
    public final void copyFrom(Polygon2D original) {
        count = original.count;
        points = (float[]) ArrayUtil.cloneArray(original.points);
        transformedPoints = (float[]) ArrayUtil.cloneArray(original.transformedPoints);
        transformedDirty = original.transformedDirty;
        normals = (float[]) ArrayUtil.cloneArray(original.normals);
        normalsDirty = original.normalsDirty;
        area = original.area;
        centroidX = original.centroidX;
        centroidY = original.centroidY;
        areaDirty = original.areaDirty;
    }
    
    public final void setFromBox(Rectangle rect) {
        // Fixes the polygon at four corners and fills every cache except the bisectors straight
        // from the rectangle; a 2 by 3 rectangle gives area 6 and its centre as centroid. The
        // points array is only grown, never shrunk.
        count = 4;
        int length = count * 2;
        if (points.length < length) {
            points = new float[length];
        }
        rect.toCorners(points);
        if (transformedPoints == null || transformedPoints.length < length) {
            transformedPoints = new float[length];
        }
        System.arraycopy(Rectangle.NORMALS, 0, transformedPoints, 0, length);
        transformedDirty = false;
        normals = null;
        normalsDirty = true;
        area = rect.width() * rect.height();
        centroidX = rect.centerX();
        centroidY = rect.centerY();
        areaDirty = false;
    }
    
    @Override
    public final void set(GeometricShape original) {
        if (original instanceof Polygon2D) {
            copyFrom((Polygon2D) original);
        } else if (original instanceof Rectangle) {
            setFromBox((Rectangle) original);
        } else if (original instanceof Box3) {
            setFromBox(Rectangle.fromBounds((Box3) original));
            // The rectangle from fromBounds is recycled only after setFromBox has read it.
            Rectangle.recycle();
        } else {
            super.set(original);
        }
    }
    
    @Override
    public void translate(float x, float y, float z) {
        // Only x and y shift and z is ignored; the loop steps two floats per corner. Edge normals
        // and bisectors keep their directions, so only the area and centroid go stale.
        int length = count * 2;
        for (int n = 0; n < length; ++n) {
            points[n] += x;
            ++n;
            points[n] += y;
        }
        areaDirty = true;
    }
    
    @Override
    public void transform(Transform node) {
        // Corners pass 1 as the fourth argument and cached edge normals pass 0, the same split
        // Ray3D uses with addToVector.
        node.transformVertices(points, 0, count, 1, 2);
        // With bit 4 of the mask clear only the area goes stale; with it set the bisectors go
        // stale, and the edge normals are either marked stale when bit 2 is also set or, if clean,
        // transformed in place.
        if ((node.getDirtyMask() & 4) != 0) {
            if ((node.getDirtyMask() & 2) != 0) {
                transformedDirty = true;
            } else if (!transformedDirty) {
                // transform the cached edge normals in place
                node.transformVertices(getTransformedPoints(), 0, count, 0, 2);
            }
            normalsDirty = true;
        }
        areaDirty = true;
    }
    
    @Override
    public void expandInto(Rectangle rect) {
        rect.expandToFitIndexed(null, points, 0, count, 2, 2);
    }
    
    /**
     * Returns the edge normals of this polygon, recomputing them when needed.
     */
    public final float[] getTransformedPoints() {
        if (transformedDirty) {
            updateTransformed();
        }
        return transformedPoints;
    }
    
    @Override
    public GeometricShape2D getScratchShapeTransformed(Transform node) {
        // Each scratch shape taken here must be handed back through releaseScratchShape, which
        // recycles one pool entry.
        final Polygon2D shape = obtain();
        shape.copyFrom(this);
        shape.transform(node);
        return shape;
    }
    
    /**
     * For when the local coordinates change.
     */
    public void updateTransformed() {
        int length = count * 2;
        // The array is only grown, so a shrinking polygon keeps the larger buffer.
        if (transformedPoints == null || transformedPoints.length < length) {
            transformedPoints = new float[length];
        }
        computeNormals(points, transformedPoints, count);
        transformedDirty = false;
    }
    
    /**
     * Computes the unit edge normals of a polygon.
     * @param  polyPoints        positions of the polygon vertices, the last point
     * connects to the first one.
     * @param  pcount            number of points in the vector
     * @param result             array to fill, or null to allocate one
     * @return                the normals.
     */
    public static float[] computeNormals(float[] polyPoints, float[] result, int pcount) {
        if (result == null) {
            result = new float[pcount * 2];
        }
        int p = 0;
        // Edge i runs from corner i to corner i+1, wrapping to corner 0, and its normal is (dy,
        // -dx)/length; for a counterclockwise square the edge (0,0) to (1,0) gives (0,-1),
        // pointing outward. A zero-length edge gets (1,0).
        for (int index = 0; index < pcount; index++, p += 2) {
            float p0x = polyPoints[p + 0];
            float p0y = polyPoints[p + 1];
            float p1x, p1y;
            if (index < pcount - 1) {
                p1x = polyPoints[p + 2 + 0];
                p1y = polyPoints[p + 2 + 1];
            } else {
                p1x = polyPoints[0];
                p1y = polyPoints[1];
            }
            float x = p1x - p0x;
            float y = p1y - p0y;
            float len = Vector2.length(x, y);
            if (len == 0f) {
                result[p + 0] = 1f;
                result[p + 1] = 0f;
            } else {
                result[p + 0] = y / len;
                result[p + 1] = -x / len;
            }
        }
        return result;
    }
    
    /**
     * Computes the unit bisectors at the vertices of a polygon.
     * @param  polyPoints        positions of the polygon vertices, the last point
     * connects to the first one.
     * @param  pcount            number of points in the vector
     * @param result             array to fill, or null to allocate one
     * @return                the bisectors.
     */
    public static float[] computeBisectors(float[] polyPoints, float[] result, int pcount) {
        if (result == null) {
            result = new float[pcount * 2];
        }
        int p = 0;
        // p1 and p2 point from the next and previous corners to this one, and their unit sum
        // splits the corner angle. Example: corner (0,0) with next (1,0) and previous (0,1) gives
        // p1 (-1,0), p2 (0,-1) and a bisector of about (-0.707,-0.707); the cross test is false
        // there, so it is kept.
        for (int index = 0; index < pcount; index++, p += 2) {
            float p0x = polyPoints[p + 0];
            float p0y = polyPoints[p + 1];
            float p1x;
            float p1y;
            if (index < pcount - 1) {
                p1x = p0x - polyPoints[p + 2 + 0];
                p1y = p0y - polyPoints[p + 2 + 1];
            } else {
                p1x = p0x - polyPoints[0];
                p1y = p0y - polyPoints[1];
            }
            float p2x;
            float p2y;
            if (index > 0) {
                p2x = p0x - polyPoints[p - 2 + 0];
                p2y = p0y - polyPoints[p - 2 + 1];
            } else {
                p2x = p0x - polyPoints[(pcount - 1) * 2 + 0];
                p2y = p0y - polyPoints[(pcount - 1) * 2 + 1];
            }
            // sum of normalized vectors
            float p1length = Vector2.length(p1x, p1y);
            float p2length = Vector2.length(p2x, p2y);
            p1x /= p1length;
            p1y /= p1length;
            p2x /= p2length;
            p2y /= p2length;
            float x = p1x + p2x;
            float y = p1y + p2y;
            float len = Vector2.length(x, y);
            float xnorm = x / len;
            float ynorm = y / len;
            // p2 is the incoming edge and -p1 the outgoing one, so the flip happens exactly where
            // the turn at this corner is clockwise.
            if (isCrossPositive(p2x, p2y, -p1x, -p1y)) {
                xnorm = -xnorm;
                ynorm = -ynorm;
            }
            result[p + 0] = xnorm;
            result[p + 1] = ynorm;
        }
        return result;
    }
    
    /**
     * Returns the vertex bisectors of this polygon, recomputing them when needed.
     */
    public final float[] getNormals() {
        if (normalsDirty) {
            updateNormals();
        }
        return normals;
    }
    
    public void updateNormals() {
        int length = count * 2;
        if (normals == null || normals.length < length) {
            normals = new float[length];
        }
        computeBisectors(points, normals, count);
        normalsDirty = false;
    }
    
    /**
     * True when v1y*v2x - v1x*v2y > 0, that is when the usual cross product v1 x v2 is negative:
     * (1,0) against (0,1) gives -1 and false.
     */
    public static boolean isCrossPositive(float v1x, float v1y, float v2x, float v2y) {
        return -v2y * v1x + v1y * v2x > 0f;
    }
    
    /**
     * Get the area of the polygon. The point list must be in order, either clockwise or
     * counter-clockwise.
     */
    @Override
    public final float area() {
        if (areaDirty) {
            updateArea();
        }
        return area;
    }
    
    private final void updateArea() {
        area = computeArea(points, count, 2, extremes);
        centroidX = extremes[0];
        centroidY = extremes[1];
        areaDirty = false;
    }
    
    /**
     * x holds interleaved coordinates with stride floats between corners. The shoelace sum gives a
     * signed area, positive for counterclockwise corners, and the centroid divides by that signed
     * value so the sign cancels. Example: square (0,0),(2,0),(2,2),(0,2) gives sumArea 8, area 4,
     * sumX = sumY = 24 and centroid (1,1).
     */
    public static float computeArea(float[] x, int size, int stride, float[] centroid) {
        float sumX = 0f, sumArea = 0f, sumY = 0f;
        int i = 0;
        for (int idx = 0; idx < size; ++idx, i += stride) {
            float x0 = x[i + 0];
            float y0 = x[i + 1];
            float x1, y1;
            if (idx < size - 1) {
                x1 = x[i + stride + 0];
                y1 = x[i + stride + 1];
            } else {
                x1 = x[0];
                y1 = x[1];
            }
            // accumulate according to Green's theorem
            float sum = x0 * y1 - x1 * y0;
            sumArea += sum;
            sumX += (x1 + x0) * sum;
            sumY += (y1 + y0) * sum;
        }
        float area = sumArea * 0.5f;
        if (centroid != null) {
            centroid[0] = sumX / (6f * area);
            centroid[1] = sumY / (6f * area);
        }
        return Math.abs(area);
    }
    
    @Override
    public void project(float vx, float vy, float[] extents) {
        // The axis is not normalized, so extents scale with its length; with no corners min stays
        // Float.MAX_VALUE and max -Float.MAX_VALUE.
        int idx = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < count; ++i) {
            float d = points[idx] * vx + points[idx + 1] * vy;
            if (d < min) {
                min = d;
            }
            if (d > max) {
                max = d;
            }
            idx += 2;
        }
        extents[0] = min;
        extents[1] = max;
    }
    
    @Override
    public final void interpolate(GeometricShape2D startShape, Rectangle startBounds,
            Rectangle finalBounds) {
        final Polygon2D start = (Polygon2D) startShape;
        // Maps start's corners from startBounds onto finalBounds into this polygon. Equal x and y
        // scales keep every edge and bisector direction, so only unequal ones, such as 2 by 2 to 4
        // by 2, invalidate the direction caches.
        float xscale = finalBounds.width() / startBounds.width();
        float yscale = finalBounds.height() / startBounds.height();
        PointTransforms.transform(start.points, points, 2, startBounds, finalBounds);
        if (xscale != yscale) {
            normalsDirty = true;
            transformedDirty = true;
        }
        areaDirty = true;
    }
    
    public final void transformBuffers() {
        PointTransforms.reversePoints(points, 0, count, 2);
        // Only the caches already allocated are reordered. Reversing the winding also shifts and
        // flips their directions, so both are marked stale.
        if (transformedPoints != null) {
            PointTransforms.reversePoints(transformedPoints, 0, count, 2);
        }
        if (normals != null) {
            PointTransforms.reversePoints(normals, 0, count, 2);
        }
        transformedDirty = true;
        normalsDirty = true;
    }
    
    /**
     * Returns 1 if the turn at the second corner has a positive cross product, else 0.
     */
    public final int getConvexity() {
        // Only the first two edges are tested; a counterclockwise triangle (0,0),(1,0),(1,1) gives
        // edges (1,0) and (0,1), a false cross test and 0. Two or fewer corners give 0.
        if (count <= 2) {
            return 0;
        }
        final boolean isTopPositive = isCrossPositive(points[2] - points[0], points[3] - points[1],
                points[4] - points[2], points[5] - points[3]);
        return (isTopPositive) ? 1 : 0;
    }
    
    @Override
    public void setDetail(int detail) {
        // Reverses the winding whenever detail differs from the current getConvexity value.
        if (detail != getConvexity()) {
            transformBuffers();
        }
    }
    
    public static Polygon2D[] filterPolygons(GeometricShape2D[] original) {
        // Counts first so the result is sized exactly; returns null when nothing matches, and the
        // entries are the same objects as in original.
        int originalsize = original.length;
        int count = 0;
        for (int i = 0; i < originalsize; ++i) {
            if (original[i] instanceof Polygon2D) {
                ++count;
            }
        }
        Polygon2D[] result;
        if (count == 0) {
            result = null;
        } else {
            result = new Polygon2D[count];
            if (count == originalsize) {
                System.arraycopy(original, 0, result, 0, originalsize);
            } else {
                int r = 0;
                for (int i = 0; i < originalsize; ++i) {
                    if (original[i] instanceof Polygon2D) {
                        result[r] = (Polygon2D) original[i]; // no copy needed
                        ++r;
                    }
                }
            }
        }
        return result;
    }
    
    public static Polygon2D obtain() {
        GeometricShape shape = pool.take();
        // When pool.take() yields null, a new 4-corner polygon is made and added to the pool.
        return (Polygon2D) (shape == null ? pool.add(new Polygon2D(4)) : shape);
    }
    
    public static void recycle() {
        // Passes no polygon to the pool and only pops it, so each obtain is paired with exactly
        // one recycle.
        pool.pop();
    }
    
    @Override
    public void releaseScratchShape() {
        recycle();
    }
}
