package com.nornetor.c.q.geometry;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.engine.math.format.IdentityFormat;
import com.nornetor.c.q.shape.Shape;
import com.nornetor.math.vector.Vector3;

/**
 * Helper routines for creating, transforming and interpolating
 * GeometricShape objects.
 */
public class ShapeMath {

    final static Shape defaultMatrix = MathUtil.defaultTable;
    final static IdentityFormat defaultRenderer = MathUtil.getProvider();

    private final static float[] projectBuffer = new float[2];

    public static GeometricShape createShape(int shapeType, int dimensions) {
        // Only dimensions == 4 produce a shape; other dimensions, type 2 and unknown types return
        // null. Types 3 and 4 both give a Hexagon.
        GeometricShape3D shape = null;
        switch (shapeType) {
            case 0:
                if (dimensions == 4) {
                    shape = (GeometricShape3D)new Sphere();
                }
                break;
            case 1:
                if (dimensions == 4) {
                    shape = (GeometricShape3D)new Box3();
                }
                break;
            case 3:
            case 4:
                if (dimensions == 4) {
                    shape = (GeometricShape3D)new Hexagon();
                }
                break;
        }
        return shape;
    }

    /**
     * Finds the smallest overlap between 2 2D objects, projected on each
     * of the submitted axes.
     *
     * @param obj0 The first shape.
     * @param axes A buffer containing segments of 2-D vectors, describing
     * axes against which to gauge separation values in the context of
     * analysing shape objects.
     * @param axesCount The numer of axes in the buffer.
     * @param obj1 The second shape
     * @param separationVector If not null, receives the axis of the
     * smallest overlap.
     * @return The smallest overlap along the axes; 0 if the shapes are
     * apart on any axis.
     */
    public static float separation(Projectable obj0, float[] axes, int axesCount,
        Projectable obj1, Vector3 separationVector) {

        // With zero axes the loop never runs and Float.MAX_VALUE is returned.
        float dist = Float.MAX_VALUE;
        float[] range0 = projectBuffer;
        float distReduced;

        for (int i = 0, len = axesCount * 2; i < len;) {

            // Project both shapes onto the axis.
            float axisX = axes[i++];
            float axisY = axes[i++];

            // *** V0 *** //
            obj0.project(axisX, axisY, range0);
            // min0 and max0 are copied out because the second project call reuses the same shared
            // buffer.
            float min0 = range0[0];
            float max0 = range0[1];

            // *** V1 *** //
            obj1.project(axisX, axisY, range0);

            // A positive value means a gap: overlap0 > 0 puts obj0 wholly past obj1, overlap1 > 0
            // the reverse.
            float overlap0 = min0 - range0[1];
            float overlap1 = range0[0] - max0;
            if (overlap0 > 0f || overlap1 > 0f) {
                // A gap on this axis: the shapes are apart.
                dist = 0f;
                break;
            }
            else if (overlap0 < 0f && overlap1 < 0f) {

                // Full overlap.
                distReduced = -Math.max(overlap0, overlap1);
            }
            else {
                // One value is exactly 0, meaning the ranges just touch; the depth comes from the
                // other value.
                if (overlap0 < 0f) {
                    distReduced = -overlap0;
                }
                else {
                    distReduced = -overlap1;
                }
            }
            if (distReduced < dist) {
                dist = distReduced;
                if (separationVector != null) {
                    separationVector.x = axisX;
                    separationVector.y = axisY;
                    separationVector.z = 0;
                }
            }
        }
        return dist;
    }

    public static void updateRange(float[] range, float value) {
        // range must be preset to inverted extremes, or earlier contents survive.
        if (value < range[0]) {
            range[0] = value;
        }
        if (value > range[1]) {
            range[1] = value;
        }
    }

    /**
     * Interpolates the sizes and positions of a group of 2D shapes
     * with respect to their containing context.
     */
    public static GeometricShape2D[] interpolateShapes(GeometricShape2D[] cur,
            Rectangle curBounds, GeometricShape2D[] next,
            Rectangle nextBounds) {

        int count = cur.length;
        // A null next is allocated; when given, it must be at least cur.length long.
        if (next == null) {
            next = new GeometricShape2D[count];
        }

        for (int i = 0; i < count; i++) {

            if (next[i] == null) {
                // Null entries are filled with copies of cur; each next entry must have the same
                // type as cur[i], since interpolate casts to it.
                next[i] = (GeometricShape2D)cur[i].copy();
            }
            next[i].interpolate(cur[i], curBounds, nextBounds);
        }
        return next;
    }

    /**
     * Adjusts 'target' to have the same aspect ratio as 'ref'.
     */
    public static boolean adjustAspect(Rectangle ref, Rectangle target) {

        boolean adjusted = false;

        // Init the next attributes if this is the first time.
        if (!target.isExpanded()) {
            target.set(ref);
            return false;
        }

        // First zoom the aspects to share a single amplitude on the unbounded axes.
        if (target.isUnboundedAxis(0)) {

            // The unbounded x extent is rebuilt from ref's, scaled by the height ratio. A target
            // minX of 0 anchors at ref.minX so the result starts at 0; otherwise it is centered on
            // 0. E.g. ref x [2,6], y [0,2], target y [0,4] gives x [-4,4].
            float scale = target.height() / ref.height();
            float centerX = (target.minX == 0) ? ref.minX : ref.centerX();
            target.minX = (ref.minX - centerX) * scale;
            target.maxX = (ref.maxX - centerX) * scale;
        }
        else if (target.isUnboundedAxis(1)) {

            float scale = target.width() / ref.width();
            float centerY = (target.minY == 0) ? ref.minY : ref.centerY();
            target.minY = (ref.minY - centerY) * scale;
            target.maxY = (ref.maxY - centerY) * scale;
        }
        // True only when target ends with bounds other than ref's.
        adjusted = !target.equalsBounds(ref);
        return adjusted;
    }

    /**
     * Maps an index (0 - 19) to an axis type.
     * @return 2, 1 or 0.
     */
    public static final int vertexAxisType(int index) {
        // Indices outside the listed cases, including those beyond 0 to 19, return 0.
        switch (index) {
            case 3:
            case 9:
            case 1:
            case 5:
            case 13:
            case 7:
            case 15:
            case 17:
                return 2;

            case 10:
            case 11:
            case 18:
            case 19:
                return 1;
        }
        return 0;
    }

    /**
     * Maps an index (0 - 19) to an axis type.
     * @return 2, 1 or 0.
     */
    public static final int edgeAxisType(int index) {
        // Indices outside the listed cases, including those beyond 0 to 19, return 0.
        switch (index) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 11:
            case 14:
            case 15:
            case 19:
                return 2;

            case 8:
            case 9:
            case 16:
            case 17:
                return 1;
        }
        return 0;
    }

    /**
     * Returns the index paired with the given index (0 - 19).
     */
    public static int mirrorIndex(int index) {
        // Over 0 to 19 the pairing is symmetric: applying it twice gives the starting index.
        // Out-of-range input returns 7.
        switch (index) {
            case 0: return 7;
            case 1: return 6;
            case 2: return 5;
            case 3: return 4;
            case 4: return 3;
            case 5: return 2;
            case 6: return 1;
            case 7: return 0;
            case 8: return 17;
            case 9: return 16;
            case 10: return 19;
            case 11: return 18;
            case 12: return 15;
            case 13: return 14;
            case 14: return 13;
            case 15: return 12;
            case 16: return 9;
            case 17: return 8;
            case 18: return 11;
            case 19: return 10;
            default:
                return 7;
        }
    }
}
