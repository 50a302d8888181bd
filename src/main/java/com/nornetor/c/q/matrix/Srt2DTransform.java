/*
 * Keeps a 2D scale, rotation and translation: separate X and Y scales, one angle about the Z axis,
 * and the offsetX, offsetY and offsetZ fields it inherits; the Z scale is always reported as 1.
 * Setters record what is active in dirtyMask bits 1 (translation), 2 (scale) and 4 (rotation).
 * writeMatrix and accumulate use the cosine and sine of the angle, while the point and vector
 * transforms apply only scale and offset. acquire and release hand out instances from one static
 * pool in stack order.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.c.log.Log2;
import com.nornetor.math.vector.Vector3;

public class Srt2DTransform extends Translation {
    /**
     * Scales start at 1 and the angle at 0, so a new instance is the identity.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * An angle in radians as passed to Math.cos and Math.sin; setRotation, setAxisScale and
     * setRotationAxis store it.
     */
    private float rotation = 0f;

    public Srt2DTransform() {
        super(6);
    }

    public Srt2DTransform(Srt2DTransform toCopy) {
        super(toCopy);
        scaleX = toCopy.scaleX;
        scaleY = toCopy.scaleY;
        rotation = toCopy.rotation;
    }

    @Override
    public Object copy() {
        return new Srt2DTransform(this);
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    protected void copyFrom(Transform node) {
        // The node must be an Srt2DTransform, or the cast throws ClassCastException.
        copyFrom((Srt2DTransform) node);
    }

    protected void copyFrom(Srt2DTransform node) {
        super.copyFromTranslation(node);
        scaleX = node.scaleX;
        scaleY = node.scaleY;
        rotation = node.rotation;
    }

    @Override
    public final void resetIdentity() {
        super.resetIdentity();
        scaleX = 1f;
        scaleY = 1f;
        rotation = 0f;
    }

    @Override
    public void setFromSampledValues(float scaleX, float scaleY, float scaleZ, float[] qxyzw, int nRotationComponents, float trX, float trY, float trZ, int nComponents) {
        // setScale keeps only the X and Y scale; scaleZ is dropped.
        setScale(scaleX, scaleY, scaleZ);
        // Only a rotation count of 2 is accepted; the four values go to setRotation, which keeps
        // the angle only for an axis with zero X and Y.
        if (nRotationComponents == 2) {
            setRotation(qxyzw[0], qxyzw[1], qxyzw[2], qxyzw[3]);
        } else {
            Log2.throwUnsupportedState("Tfm3T2SR", "setSRT", "Rotation type unsupported: " + nRotationComponents);
        }
        offsetX = trX;
        offsetY = trY;
        offsetZ = trZ;
        // dirty bits: 1 = translation, 2 = scale, 4 = rotation
        dirtyMask |= nComponents & 7;
    }

    @Override
    public final int evaluate(Vector3 scales, float[] rotations, Vector3 offsets) {
        scales.x = scaleX;
        scales.y = scaleY;
        // Z scale is fixed at 1; the returned 2 is the rotation count that setFromSampledValues
        // accepts.
        scales.z = 1f;
        fillDefaultRotation(rotations);
        offsets.x = offsetX;
        offsets.y = offsetY;
        offsets.z = offsetZ;
        return 2;
    }

    // only element order 0 is supported: rotation/scale in the upper 3x3, translation in the last column
    @Override
    public final void writeMatrix(float[] elts, int elementOrder) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        if (elementOrder == 0) {
            // Example: angle π/2 and scale (2, 3) give elts[0] and elts[5] about 0, elts[1] = -3
            // and elts[4] = 2.
            elts[0] = scaleX * cos;
            elts[1] = scaleY * (-sin);
            elts[2] = 0;
            elts[4] = scaleX * sin;
            elts[5] = scaleY * cos;
            elts[6] = 0;
            elts[8] = 0;
            elts[9] = 0;
            elts[10] = 1;
            elts[3] = offsetX;
            elts[7] = offsetY;
            elts[11] = offsetZ;
            elts[12] = 0;
            elts[13] = 0;
            elts[14] = 0;
            elts[15] = 1;
        } else {
            Log2.failUnimplemented("Tfm3T2SR", "getTransformMatrix");
        }
    }

    @Override
    public final void translateBy(int trsMask, float ofsX, float ofsY, float ofsZ) {
        // With trsMask 0, X and Y offsets are first multiplied by the matching scale, but Z is
        // not; for example scale (2, 1) and offset (1, 1, 1) add (2, 1, 1). Any other mask adds
        // them unchanged.
        if (trsMask == 0) {
            offsetX += scaleX * ofsX;
            offsetY += scaleY * ofsY;
            offsetZ += ofsZ;
        } else {
            offsetX += ofsX;
            offsetY += ofsY;
            offsetZ += ofsZ;
        }
        dirtyMask |= 1;
    }

    @Override
    public final void setScale(float x, float y, float z) {
        // Z is ignored, as there is no Z scale to store.
        scaleX = x;
        scaleY = y;
        dirtyMask |= 2;
    }

    @Override
    public final void reset() {
        // Back to unit scale, so the scale bit is cleared as well.
        scaleX = 1f;
        scaleY = 1f;
        dirtyMask &= ~2;
    }

    @Override
    public void setScaleComponent(int index, float value) {
        dirtyMask |= 2;
        // Index 2 only sets the dirty bit; every index other than 1 and 2 writes X.
        switch (index) {
            case 1:
                scaleY = value;
                break;
            case 2:
                break;
            default:
                scaleX = value;
                break;
        }
    }

    @Override
    public final void setUniformScale(float scale) {
        scaleX = scale;
        scaleY = scale;
        dirtyMask |= 2;
    }

    @Override
    public final float getScaleX() {
        // Gives 1 only for unit scale and Float.MAX_VALUE for any other scale, uniform or not; for
        // example (2, 2) gives Float.MAX_VALUE.
        return (scaleX == 1f && scaleY == 1f) ? 1f : Float.MAX_VALUE;
    }

    @Override
    public final float getScaleY() {
        // Includes 1 for the implicit Z scale, so (0.5, 0.5) gives 1; getScaleZ below leaves it
        // out and gives 0.5.
        return Math.max(1f, Math.max(scaleX, scaleY));
    }

    @Override
    public final float getScaleZ() {
        return Math.max(scaleX, scaleY);
    }

    @Override
    public final void scaleBy(int trsMask, float scaleX, float scaleY, float scaleZ) {
        // With trsMask 1 the offsets are scaled on all three axes, Z by scaleZ, while the stored
        // scale only takes X and Y.
        if (trsMask == 1) {
            offsetX *= scaleX;
            offsetY *= scaleY;
            offsetZ *= scaleZ;
        }
        this.scaleX *= scaleX;
        this.scaleY *= scaleY;
        dirtyMask |= 2;
    }

    @Override
    public final void fillOnes(float[] arr3) {
        arr3[0] = scaleX;
        arr3[1] = scaleY;
        arr3[2] = 1;
    }

    @Override
    public void fillOnes(Vector3 vec) {
        vec.x = scaleX;
        vec.y = scaleY;
        vec.z = 1;
    }

    @Override
    public float getScaleComponent(int axis) {
        // Any axis other than 0 or 1 is the fixed Z scale of 1.
        switch (axis) {
            case 0:
                return scaleX;
            case 1:
                return scaleY;
            default:
                return 1f;
        }
    }

    @Override
    public final boolean isSupported(int axis) {
        // Z can never be negative, since its scale is always 1.
        switch (axis) {
            case 0:
                return scaleX < 0;
            case 1:
                return scaleY < 0;
            default:
                return false;
        }
    }

    // only rotations about the z axis are applied
    @Override
    public void setRotation(float angle, float x, float y, float z) {
        // An axis with zero X and Y is accepted and a negative Z flips the sign; for example angle
        // 0.5 about (0, 0, -1) stores -0.5. Any other axis leaves the angle and the dirty bits
        // unchanged.
        if (x == 0 && y == 0) {
            rotation = z < 0 ? -angle : angle;
            dirtyMask |= 4;
        }
    }

    @Override
    public void setAxisScale(int component, float value) {
        // Only component 2 holds the angle; setting it to 0 also clears the rotation bit.
        if (component != 2) {
            return;
        }
        rotation = value;
        if (value == 0) {
            dirtyMask &= ~4;
        } else {
            dirtyMask |= 4;
        }
    }

    @Override
    public float getAxisScale(int component) {
        // Every other component reads 0.
        return component == 2 ? rotation : 0;
    }

    @Override
    public void fillDefaultRotation(float[] q) {
        // Slot 0 carries the angle itself, followed by 0, 0 and 1.
        q[0] = rotation;
        q[1] = 0;
        q[2] = 0;
        q[3] = 1;
    }

    @Override
    public void setRotationAxis(int axisMask, float component, float x, float y, float z) {
        // Adds to the current angle rather than replacing it; a zero change or an axis with
        // non-zero X or Y does nothing.
        if (component != 0 && x == 0 && y == 0) {
            rotation += (z < 0) ? -component : component;
            dirtyMask |= 4;
        }
    }

    @Override
    public final void applyToPoints(float[] points, int offset, int nPoints, int stride) {
        // Runs only when the fourth value of the first point is non-zero. Each point moves X and Y
        // by scale and offset and Z by offset only. Two values are passed inside each point, so
        // stride - 2 then reaches the next one; with stride 4 that is 2.
        boolean threeCoords = points[offset + 3] != 0;
        if (threeCoords) {
            stride = stride - 4 + 2;
            for (int i = 0; i < nPoints; i++) {
                points[offset] = points[offset] * scaleX + offsetX;
                ++offset;
                points[offset] = points[offset] * scaleY + offsetY;
                ++offset;
                points[offset] += offsetZ;
                offset += stride;
            }
        }
    }

    @Override
    public final void transformVertices(float[] points, int offset, int nPoints, int componentSize, int stride) {
        if (componentSize == 1) {
            // Two values per point: one value is passed inside the point, so stride - 1 lands on
            // the next one; other sizes do nothing.
            stride = stride - 2 + 1;
            for (int i = 0; i < nPoints; i++) {
                points[offset] = points[offset] * scaleX + offsetX;
                ++offset;
                points[offset] = points[offset] * scaleY + offsetY;
                offset += stride;
            }
        }
    }

    @Override
    public final void transformPointsStrided(float[] arr, int offset, int nPoints, int nComps, int stride) {
        if (nComps == 1) {
            // Three values per point, with stride - 2 added after the two steps inside; Z is
            // multiplied by 1, so only its offset changes.
            stride = stride - 3 + 1;
            for (int i = 0; i < nPoints; i++) {
                arr[offset] = arr[offset] * scaleX + offsetX;
                ++offset;
                arr[offset] = arr[offset] * scaleY + offsetY;
                ++offset;
                arr[offset] = arr[offset] * 1 + offsetZ;
                offset += stride;
            }
        }
    }

    @Override
    public final void addToVector(Vector3 vec, int nComps) {
        // Only nComps 1 is handled; Z gets its offset but no scale.
        if (nComps == 1) {
            vec.x = vec.x * scaleX + offsetX;
            vec.y = vec.y * scaleY + offsetY;
            vec.z += offsetZ;
        }
    }

    @Override
    public final void accumulate(Vector3 vec) {
        // With the rotation bit, X and Y become the absolute values of the rotated and scaled 2x2
        // matrix applied to them; for example angle 0 and scale (2, 3) turn (1, 1) into (2, 3).
        // Otherwise only the scale bit applies, and Z never changes.
        if ((dirtyMask & 4) != 0) {
            float cos = (float) Math.cos(rotation);
            float sin = (float) Math.sin(rotation);
            final float x = vec.x;
            final float y = vec.y;
            vec.x = (Math.abs(scaleX * cos) * x + Math.abs(scaleY * (-sin)) * y);
            vec.y = (Math.abs(scaleX * sin) * x + Math.abs(scaleY * cos) * y);
        } else if ((dirtyMask & 2) != 0) {
            vec.x *= scaleX;
            vec.y *= scaleY;
        }
    }

    /**
     * The pool is static and shared by all instances, and flags play no part. acquire returns the
     * slot at poolIndex2 and moves on, while release only steps back. Calls must therefore pair up
     * in stack order, with no more than 16 outstanding at once.
     */
    private static int poolIndex2 = 0;
    private static final Transform[] pool2 = new Transform[16];

    @Override
    public Transform acquire(int flags) {
        if (pool2[poolIndex2] == null) {
            pool2[poolIndex2] = new Srt2DTransform();
        }
        return pool2[poolIndex2++];
    }

    @Override
    public void release(int flags) {
        --poolIndex2;
    }
}
