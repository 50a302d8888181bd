/*
 * Measures how close a ray passes to 3D line segments stored as two endpoints. distanceToRay
 * rewrites a segment as a midpoint, unit direction and half length, and normalizes the ray
 * direction. It then calls closestDistance, which returns the squared distance and leaves the
 * closest points in the static pointA and pointB. minDistance reads a packed float array into one
 * scratch segment and roots the smallest squared distance once. All instances share these static
 * vectors, so pointA and pointB reflect only the latest call.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

public class LineSegment3D extends GeometricShape3D {
    public float startX, startY, startZ;
    public float endX, endY, endZ;
    
    private static final Vector3
            rayOrigin = new Vector3(),
            rayDir = new Vector3(),
            segStart = new Vector3(),
            segDir = new Vector3(),
            pointA = new Vector3(),
            pointB = new Vector3();
    private static final LineSegment3D scratchSegment = new LineSegment3D();
    
    public LineSegment3D() {
    }
    
    public LineSegment3D(LineSegment3D original) {
        copyFrom(original);
    }
    
    @Override
    public Object copy() {
        return new LineSegment3D(this);
    }
    
    public void copyFrom(LineSegment3D original) {
        startX = original.startX;
        startY = original.startY;
        startZ = original.startZ;
        endX = original.endX;
        endY = original.endY;
        endZ = original.endZ;
    }
    
    public void midpoint(Vector3 result) {
        result.set((startX + endX) * 0.5f, (startY + endY) * 0.5f, (startZ + endZ) * 0.5f);
    }
    
    /**
     * Writes the end-minus-start vector into result, normalizes it in place and returns what
     * normalize gives, which distanceToRay halves as the half length; start (0,0,0) and end
     * (3,4,0) leave (0.6,0.8,0) in result.
     */
    public float segmentLength(Vector3 result) {
        result.set(endX - startX, endY - startY, endZ - startZ);
        return result.normalize();
    }
    
    public float getLength() {
        float dx = endX - startX, dy = endY - startY, dz = endZ - startZ;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public float distanceToRay(Ray3D ray) {
        float halfLength = segmentLength(segDir) * 0.5f;
        rayOrigin.set(ray.originX, ray.originY, ray.originZ);
        ray.normalizeDirection(rayDir);
        midpoint(segStart);
        return closestDistance(rayOrigin, rayDir, segStart, segDir, halfLength);
    }
    
    /**
     * Squared distance between a ray (P0, u) and a segment centred at C with direction v
     * and half length h. Both directions are assumed to be unit length. The closest points
     * are stored in pointA and pointB.
     */
    static float closestDistance(Vector3 P0, Vector3 u, Vector3 C, Vector3 v, float h) {
        float dist2;
        float sc, tc;
        
        // With unit u and v, the squared distance from ray point P0+s*u to segment point C+t*v
        // expands to s*s + t*t + 2*b*s*t + 2*d*s + 2*e*t + f, and each dist2 formula below
        // evaluates this at the chosen s and t.
        final float b = -(u.x * v.x + u.y * v.y + u.z * v.z),
                d = u.x * (P0.x - C.x) + u.y * (P0.y - C.y) + u.z * (P0.z - C.z),
                e = -(v.x * (P0.x - C.x) + v.y * (P0.y - C.y) + v.z * (P0.z - C.z)),
                f = (P0.x - C.x) * (P0.x - C.x) + (P0.y - C.y) * (P0.y - C.y) + (P0.z - C.z) * (P0.z - C.z); // always >= 0
        // tD is one minus the squared cosine between the directions, so it drops to zero as the
        // lines turn parallel.
        final float tD = Math.abs(1f - b * b);     // always >= 0
        
        if (tD >= 1e-6f) {
            // closest points on the infinite lines, clamped to the ray and the segment
            final float sN = b * e - d, tN = b * d - e, hD = h * tD;
            if (sN >= 0f) {
                if (tN >= -hD) {
                    if (tN <= hD) {
                        // both closest points are inside
                        final float invD = 1f / tD;
                        sc = sN * invD;
                        tc = tN * invD;
                        dist2 = (b * tc + sc + d * 2f) * sc + (b * sc + tc + 2f * e) * tc + f;
                    } else {
                        // For a fixed t the best s is -(b*t+d), and substituting it turns the s
                        // terms into -s*s; a negative s is clamped to the ray start, which drops
                        // them.
                        tc = h;
                        sc = -(b * tc + d);
                        if (sc > 0f) {
                            dist2 = -sc * sc + (2f * e + tc) * tc + f;
                        } else {
                            sc = 0f;
                            dist2 = (2f * e + tc) * tc + f;
                        }
                    }
                } else {
                    // Example: ray from the origin along +x, segment centred at (5,2,0) along +y
                    // with h=1 gives b=0, d=-5, e=2, f=29, sN=5, tN=-2; tN is below -hD=-1, so
                    // t=-1, s=5 and dist2 = -25 - 3 + 29 = 1, the gap between (5,0,0) and (5,1,0).
                    tc = -h;
                    sc = -(b * tc + d);
                    if (sc > 0f) {
                        dist2 = -sc * sc + (2f * e + tc) * tc + f;
                    } else {
                        sc = 0f;
                        dist2 = (2f * e + tc) * tc + f;
                    }
                }
            } else if (tN <= -hD) {
                // s first takes the best value for t=-h; if that is not positive the ray start is
                // used and t becomes -e, the best t for s=0, clamped to [-h,h].
                sc = -(-b * h + d);
                if (sc > 0f) {
                    tc = -h;
                    dist2 = -sc * sc + (2f * e + tc) * tc + f;
                } else {
                    sc = 0f;
                    tc = -e;
                    if (tc < -h) {
                        tc = -h;
                    } else if (!(tc > h)) {
                        // keep -e
                    } else {
                        tc = h;
                    }
                    dist2 = (2f * e + tc) * tc + f;
                }
            } else if (tN <= hD) {
                sc = 0f;
                tc = -e;
                if (tc < -h) {
                    tc = -h;
                } else if (tc > h) {
                    tc = h;
                }
                dist2 = (2f * e + tc) * tc + f;
            } else {
                tc = h;
                sc = -(b * tc + d);
                if (sc > 0f) {
                    dist2 = -sc * sc + (2f * e + tc) * tc + f;
                } else {
                    sc = 0f;
                    tc = -e;
                    if (tc < -h) {
                        tc = -h;
                    } else if (tc > h) {
                        tc = h;
                    }
                    dist2 = (2f * e + tc) * tc + f;
                }
            }
        } else {
            // the lines are almost parallel: pick the segment end by comparing directions
            if (b > 0f) {
                if (d > 0f) {
                    tc = -h;
                } else {
                    tc = -h;
                }
            } else if (d > 0f) {
                tc = h;
            } else {
                tc = h;
            }
            sc = -(b * tc + d);
            if (sc > 0f) {
                dist2 = -sc * sc + (2f * e + tc) * tc + f;
            } else {
                sc = 0f;
                dist2 = (2f * e + tc) * tc + f;
            }
        }
        
        pointA.set(P0);
        pointA.addScaled(u, sc); // closest point on the ray
        pointB.set(C);
        pointB.addScaled(v, tc); // closest point on the segment
        
        // Rounding in the expanded formula can give a slightly negative value, reported as zero.
        return dist2 < 0.0f ? 0.0f : dist2;
    }
    
    @Override
    public void translate(float x, float y, float z) {
        startX += x;
        startY += y;
        startZ += z;
        endX += x;
        endY += y;
        endZ += z;
    }
    
    @Override
    public void transform(Transform node) {
        Log2.failUnimplemented("LineSeg3D", "transform");
    }
    
    /**
     * Each segment is two consecutive points of stride floats each, start then end, whose first
     * dimensions floats are coordinates; with dimensions 3 and stride 4, segment i begins at float
     * 8*i, and segments share no endpoints.
     */
    public static float minDistance(float[] seg, int count, int dimensions, int stride, Ray3D ray) {
        int idx = 0;
        final LineSegment3D seg3 = scratchSegment;
        final int skipStride = stride - dimensions;
        
        if (dimensions == 2) {
            seg3.startZ = 0f;
            seg3.endZ = 0f;
        }
        float minDist = Float.MAX_VALUE;
        float dist;
        for (int i = 0; i < count; ++i) {
            seg3.startX = seg[idx];
            ++idx;
            seg3.startY = seg[idx];
            idx += dimensions - 1 + skipStride;
            seg3.endX = seg[idx];
            ++idx;
            seg3.endY = seg[idx];
            ++idx;
            if (dimensions == 3) {
                // idx sits just past the end point's y here, so idx - stride is the start point's
                // z.
                seg3.startZ = seg[idx - stride];
                seg3.endZ = seg[idx];
                ++idx;
            }
            
            idx += skipStride;
            dist = seg3.distanceToRay(ray);
            if (dist < minDist) {
                minDist = dist;
            }
        }
        // With count 0 the sentinel Float.MAX_VALUE comes back unrooted; otherwise the smallest
        // squared distance is rooted once here.
        return (minDist == Float.MAX_VALUE) ? minDist : (float) Math.sqrt(minDist);
    }
}
