/*
 * Ray with public origin and direction components that can be normalized, sampled at a parameter,
 * moved by a Transform, or moved back through a uniform-scale transform. Every transform method
 * passes values through one static scratch vector, so all rays share it.
 */
package com.nornetor.c.q.geometry;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.math.vector.Vector3;

public class Ray3D {
    public float originX, originY, originZ, dirX, dirY, dirZ;
    
    private static final Vector3 scratch = new Vector3();
    
    public void set(float x0, float y0, float z0, float dx, float dy, float dz) {
        originX = x0;
        originY = y0;
        originZ = z0;
        dirX = dx;
        dirY = dy;
        dirZ = dz;
    }
    
    public void copyFrom(Ray3D original) {
        originX = original.originX;
        originY = original.originY;
        originZ = original.originZ;
        dirX = original.dirX;
        dirY = original.dirY;
        dirZ = original.dirZ;
    }
    
    public final void getOrigin(Vector3 result) {
        result.set(originX, originY, originZ);
    }
    
    public final void getDirection(Vector3 result) {
        result.set(dirX, dirY, dirZ);
    }
    
    /**
     * Stores the unit direction in result. Returns the direction length, or its square
     * when that is already within 1e-6 of one.
     */
    public final float normalizeDirection(Vector3 result) {
        // Example: direction (0,3,4) gives lengthSqr 25, returns 5 and stores (0,0.6,0.8); a
        // direction already of unit length skips the square root.
        float lengthSqr = dirX * dirX + dirY * dirY + dirZ * dirZ;
        float len = lengthSqr;
        float lengthInv;
        if (Math.abs(lengthSqr - 1) < 0.000001f) {
            result.set(dirX, dirY, dirZ);
        } else {
            len = (float) Math.sqrt(lengthSqr);
            lengthInv = 1f / len;
            result.set(dirX * lengthInv, dirY * lengthInv, lengthInv * dirZ);
        }
        return len;
    }
    
    /**
     * Uses the stored direction as is, so t counts in multiples of its length rather than in
     * distance unless it is unit length.
     */
    public void pointAt(Vector3 result, float t) {
        result.x = originX + dirX * t;
        result.y = originY + dirY * t;
        result.z = originZ + dirZ * t;
    }
    
    public void transform(Transform node) {
        transformOrigin(node);
        transformDirection(node);
    }
    
    public void transformOrigin(Transform node) {
        scratch.set(originX, originY, originZ);
        // transformOrigin and transformDirection differ only in this second argument, 1 for the
        // origin and 0 for the direction.
        node.addToVector(scratch, 1);
        originX = scratch.x;
        originY = scratch.y;
        originZ = scratch.z;
    }
    
    public void transformDirection(Transform node) {
        scratch.set(dirX, dirY, dirZ);
        node.addToVector(scratch, 0);
        dirX = scratch.x;
        dirY = scratch.y;
        dirZ = scratch.z;
    }
    
    /**
     * Apply the inverse node transformation. Only works if scale is uniform!
     */
    public void transformInverse(UniformScaleTransform queerSpaceNode) {
        // Only the x scale is read. Example: scale 2 and translation (1,0,0) move origin (5,0,0)
        // to (2,0,0) and halve the direction.
        final float invScale = 1f / queerSpaceNode.getScaleX();
        queerSpaceNode.getTranslation(scratch);
        originX = (originX - scratch.x) * invScale;
        originY = (originY - scratch.y) * invScale;
        originZ = (originZ - scratch.z) * invScale;
        dirX = dirX * invScale;
        dirY = dirY * invScale;
        dirZ = invScale * dirZ;
    }
}
