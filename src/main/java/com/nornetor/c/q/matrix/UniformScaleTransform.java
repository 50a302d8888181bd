/*
 * Stores a translation plus one scale factor used on all three axes, with no rotation. Setters
 * mark dirtyMask bit 1 for translation and bit 2 for scale, and inputs that give three scales keep
 * only the X one. Matrix output and the point transforms compute scale times each coordinate plus
 * the matching offset from the inherited offsetX, offsetY and offsetZ.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.math.vector.Vector3;

public class UniformScaleTransform extends Translation {
    /**
     * A public field: writing it directly does not set the scale bit the way setScale does.
     */
    public float scale = 1f;

    public UniformScaleTransform() {
        super(2);
    }

    public UniformScaleTransform(UniformScaleTransform toCopy) {
        super(toCopy);
        scale = toCopy.scale;
    }

    @Override
    public Object copy() {
        return new UniformScaleTransform(this);
    }

    @Override
    public int getComponentCount() {
        return 1;
    }

    @Override
    protected void copyFrom(Transform node) {
        // The node must be a UniformScaleTransform, or the cast throws ClassCastException.
        copyFrom((UniformScaleTransform) node);
    }

    protected void copyFrom(UniformScaleTransform node) {
        super.copyFromTranslation(node);
        scale = node.scale;
    }

    @Override
    public final void resetIdentity() {
        super.resetIdentity();
        scale = 1f;
    }

    @Override
    public void setFromSampledValues(float scaleX, float scaleY, float scaleZ, float[] qxyzw, int nRotationComponents, float trX, float trY, float trZ, int nComponents) {
        // Only scaleX survives, through setScale.
        setScale(scaleX, scaleY, scaleZ);
        offsetX = trX;
        offsetY = trY;
        offsetZ = trZ;
        // only the translation and scale bits apply here
        dirtyMask |= nComponents & 3;
    }

    @Override
    public final int evaluate(Vector3 scales, float[] rotations, Vector3 offsets) {
        scales.x = scale;
        scales.y = scale;
        scales.z = scale;
        // The rotation is always the identity quaternion, four values long; the returned 2 gives
        // the rotation count.
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, rotations, 0, 4);
        offsets.x = offsetX;
        offsets.y = offsetY;
        offsets.z = offsetZ;
        return 2;
    }

    @Override
    public final void writeMatrix(float[] elts, int elementOrder) {
        // Order 0 puts scale on the diagonal and the raw offsets in column 3. Other orders put
        // scale on the diagonal and the raw offsets in elts[12..14]. Example: scale 2, offset
        // (1, 0, 0) gives elts[0] = 2 and elts[3] = 1 in order 0, or elts[0] = 2 and elts[12] = 1
        // otherwise.
        if (elementOrder == 0) {
            elts[0] = scale;
            elts[1] = 0;
            elts[2] = 0;
            elts[4] = 0;
            elts[5] = scale;
            elts[6] = 0;
            elts[8] = 0;
            elts[9] = 0;
            elts[10] = scale;
            elts[3] = offsetX;
            elts[7] = offsetY;
            elts[11] = offsetZ;
            elts[12] = 0;
            elts[13] = 0;
            elts[14] = 0;
            elts[15] = 1f;
        } else {
            elts[0] = scale;
            elts[1] = 0;
            elts[2] = 0;
            elts[4] = 0;
            elts[5] = scale;
            elts[6] = 0;
            elts[8] = 0;
            elts[9] = 0;
            elts[10] = scale;
            elts[3] = 0;
            elts[7] = 0;
            elts[11] = 0;
            elts[12] = offsetX;
            elts[13] = offsetY;
            elts[14] = offsetZ;
            elts[15] = 1f;
        }
    }

    @Override
    public final void translateBy(int trsMask, float ofsX, float ofsY, float ofsZ) {
        if (trsMask == 0) {
            // With trsMask 0 the offset is multiplied by the scale on all three axes; for example
            // scale 2 and offset (1, 0, 0) add (2, 0, 0).
            offsetX += scale * ofsX;
            offsetY += scale * ofsY;
            offsetZ += scale * ofsZ;
        } else {
            offsetX += ofsX;
            offsetY += ofsY;
            offsetZ += ofsZ;
        }
        dirtyMask |= 1;
    }

    @Override
    public final void setScale(float x, float y, float z) {
        // Y and Z are ignored; the X value becomes the uniform scale.
        scale = x;
        dirtyMask |= 2;
    }

    @Override
    public final void reset() {
        scale = 1f;
        dirtyMask &= ~2;
    }

    @Override
    public final void setUniformScale(float scale) {
        this.scale = scale;
        dirtyMask |= 2;
    }

    @Override
    public final float getScaleX() {
        // Each axis getter returns the one scale as is, with no marker value for a non-uniform
        // case.
        return scale;
    }

    @Override
    public final float getScaleY() {
        return scale;
    }

    @Override
    public final float getScaleZ() {
        return scale;
    }

    @Override
    public final void scaleBy(int trsMask, float scaleX, float scaleY, float scaleZ) {
        // With trsMask 1 the offsets are scaled per axis, but the stored scale only takes scaleX.
        // For example scale 2, offsets (1, 1, 1) and factors (3, 4, 5) give offsets (3, 4, 5) and
        // scale 6.
        if (trsMask == 1) {
            offsetX *= scaleX;
            offsetY *= scaleY;
            offsetZ *= scaleZ;
        }
        scale *= scaleX;
        dirtyMask |= 2;
    }

    @Override
    public final void fillOnes(float[] arr3) {
        arr3[0] = scale;
        arr3[1] = scale;
        arr3[2] = scale;
    }

    @Override
    public void fillOnes(Vector3 vec) {
        vec.setAll(scale);
    }

    @Override
    public float getScaleComponent(int axis) {
        // The same value for every axis.
        return scale;
    }

    @Override
    public final boolean isSupported(int axis) {
        // The answer is the same for every axis, since the scale is shared.
        return scale < 0;
    }

    @Override
    public final void applyToPoints(float[] arr, int offset, int length, int stride) {
        // Same fourth-value test and stride step as in Srt2DTransform, except that Z is also
        // scaled here.
        if (arr[offset + 3] != 0) {
            stride = stride - 4 + 2;
            for (int i = 0; i < length; i++) {
                arr[offset] = arr[offset] * scale + offsetX;
                ++offset;
                arr[offset] = arr[offset] * scale + offsetY;
                ++offset;
                arr[offset] = arr[offset] * scale + offsetZ;
                offset += stride;
            }
        }
    }

    @Override
    public final void transformVertices(float[] arr, int offset, int length, int nComps, int stride) {
        if (nComps == 1) {
            // Two values per point; one value is passed inside the point, so stride - 1 lands on
            // the next one.
            stride = stride - 2 + 1;
            for (int i = 0; i < length; i++) {
                arr[offset] = arr[offset] * scale + offsetX;
                ++offset;
                arr[offset] = arr[offset] * scale + offsetY;
                offset += stride;
            }
        }
    }

    @Override
    public final void transformPointsStrided(float[] arr, int offset, int length, int nComps, int stride) {
        if (nComps == 1) {
            // Three values per point; two values are passed inside the point, so stride - 2 lands
            // on the next one.
            stride = stride - 3 + 1;
            for (int i = 0; i < length; i++) {
                arr[offset] = arr[offset] * scale + offsetX;
                ++offset;
                arr[offset] = arr[offset] * scale + offsetY;
                ++offset;
                arr[offset] = arr[offset] * scale + offsetZ;
                offset += stride;
            }
        }
    }

    @Override
    public final void addToVector(Vector3 vec, int nComps) {
        if (nComps == 1) {
            // Only nComps 1 is handled, through Vector3.scaleAdd with the scale and the three
            // offsets.
            vec.scaleAdd(scale, offsetX, offsetY, offsetZ);
        }
    }
}
