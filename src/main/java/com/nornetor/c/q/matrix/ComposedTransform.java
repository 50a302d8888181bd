/*
 * Holds a transform as separate translation, per-axis scale and a rotation array (matrixCache),
 * plus an optional child matrix, and composes them into one Matrix4 (localStack) only when asked.
 * Every mutator sets bits in dirtyMask (1 translation, 2 scale, 4 rotation) and increments
 * version. getSample compares version with lastVersion, rebuilds localStack with the cheapest
 * Matrix4 setter for the active components, then combines in the child when there is one. Element
 * reads, point and vector transforms and writeMatrix all go through getSample, so they always see
 * the latest state. Subclasses give the rotation layout through getKindCode and must allocate
 * matrixCache in initCache.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.math.vector.Vector3;

public abstract class ComposedTransform extends RotatableTransform {
    protected static final Matrix4 identityStack = new Matrix4();

    /**
     * Translation components; zero by default. Bit 1 of dirtyMask, not their values, decides
     * whether getSample uses them when there is no child.
     */
    private float translateX;
    private float translateY;
    private float translateZ;
    /**
     * Per-axis scale, set to 1 by the constructor; bit 2 of dirtyMask marks it as active.
     */
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    /**
     * The composed matrix handed out by getSample; callers get this same object, so its contents
     * change at the next rebuild.
     */
    Matrix4 localStack;
    /**
     * Rotation values in the layout named by getKindCode; null until initCache or a copy fills it,
     * and getAxisScale reads 0 while it is null.
     */
    float[] matrixCache;

    // bumped on every change; getSample() rebuilds localStack when it differs from lastVersion
    short version;
    /**
     * Starts at -1 while version starts at 0, so the first getSample always rebuilds.
     */
    private short lastVersion;

    /**
     * Optional extra matrix loaded by setCache. While it is non-null, getSample derives the active
     * components from the actual values through computeState instead of from dirtyMask.
     */
    protected Matrix4 child;
    private static final Vector3 scratchVector2 = new Vector3();

    public ComposedTransform(int flags) {
        super(flags | 0x20);
        scaleX = 1f;
        scaleY = 1f;
        scaleZ = 1f;
        localStack = new Matrix4();
        version = 0;
        // The two counters differ from the start, which forces a build on the first getSample.
        lastVersion = -1;
    }

    /**
     * Code for the layout of matrixCache; evaluate returns it and getSample passes it to Matrix4
     * together with matrixCache.
     */
    protected abstract int getKindCode();

    public ComposedTransform(ComposedTransform toCopy) {
        super(toCopy);
        copyState(toCopy);
    }

    @Override
    public Transform copyNode(int cloneMode) {
        // Mode 1 copies the composed matrix from getSample, so the result is a flat matrix; any
        // other mode copies this object through copy().
        return (cloneMode == 1) ? getSample().copyNode(1) : (Transform) copy();
    }

    protected void copyFrom(ComposedTransform toCopy) {
        // The dirty mask is taken before the shared field copy, so the copy also has the source's
        // active components.
        dirtyMask = toCopy.dirtyMask;
        copyState(toCopy);
    }

    private void copyState(ComposedTransform toCopy) {
        // The results of copyInto replace the fields, so localStack and child may end up as
        // different objects than before.
        localStack = (Matrix4) copyInto(localStack, toCopy.localStack);
        translateX = toCopy.translateX;
        translateY = toCopy.translateY;
        translateZ = toCopy.translateZ;
        scaleX = toCopy.scaleX;
        scaleY = toCopy.scaleY;
        scaleZ = toCopy.scaleZ;
        // ArrayUtil.copyInto2 takes the source first and the target second, the opposite order
        // from copyInto.
        matrixCache = ArrayUtil.copyInto2(toCopy.matrixCache, matrixCache);
        child = (Matrix4) copyInto(child, toCopy.child);
        // Forces getSample to rebuild even though localStack was copied, because version may
        // already equal lastVersion.
        version++;
    }

    @Override
    public void resetIdentity() {
        // All dirty bits are cleared, but matrixCache keeps its contents; the child is reset
        // rather than dropped.
        dirtyMask = 0;
        translateX = 0f;
        translateY = 0f;
        translateZ = 0f;
        scaleX = 1f;
        scaleY = 1f;
        scaleZ = 1f;
        if (child != null) {
            child.resetIdentity();
        }
        version++;
    }

    @Override
    public void setFromSampledValues(float scaleX, float scaleY, float scaleZ, float[] qxyzw, int nRotationComponents, float trX, float trY, float trZ, int nComponents) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        // dirty bits: 1 = translation, 2 = scale, 4 = rotation
        if ((nComponents & 4) == 0) {
            if ((dirtyMask & 4) != 0) {
                invalidate();
            }
        } else {
            // Same layout as this transform: copy matrixCache.length values directly, so
            // matrixCache must already exist and qxyzw must be at least that long. A count of 2
            // goes through setRotation instead; any other count leaves the rotation values as they
            // are, while bit 4 is still set below.
            if (nRotationComponents == getKindCode()) {
                System.arraycopy(qxyzw, 0, matrixCache, 0, matrixCache.length);
            } else if (nRotationComponents == 2) {
                setRotation(qxyzw[0], qxyzw[1], qxyzw[2], qxyzw[3]);
            }
        }
        this.translateX = trX;
        this.translateY = trY;
        this.translateZ = trZ;
        // Only the three low bits are merged in; for example nComponents 5 marks translation and
        // rotation but not scale.
        dirtyMask |= nComponents & 7;
        version++;
    }

    @Override
    public final int evaluate(Vector3 scales, float[] rotations, Vector3 offsets) {
        scales.x = scaleX;
        scales.y = scaleY;
        scales.z = scaleZ;
        if (matrixCache != null) {
            System.arraycopy(matrixCache, 0, rotations, 0, matrixCache.length);
        }
        offsets.x = translateX;
        offsets.y = translateY;
        offsets.z = translateZ;
        return getKindCode();
    }

    @Override
    public final void writeMatrix(float[] elts, int elementOrder) {
        getSample().writeMatrix(elts, elementOrder);
    }

    @Override
    public void setTranslationXYZ(float x, float y, float z) {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;
        dirtyMask |= 1;
        version++;
    }

    @Override
    public final void setAxis(int axis, float value) {
        dirtyMask |= 1;
        version++;
        switch (axis) {
            case 0:
                translateX = value;
                break;
            case 1:
                translateY = value;
                break;
            case 2:
                translateZ = value;
                break;
            default:
                translateX = value;
                break;
        }
    }

    public void resetTranslation() {
        // Bit 1 also stands for the child's translation, so it is cleared only when the child has
        // none.
        if (child == null || (child.dirtyMask & 1) == 0) {
            dirtyMask &= ~1;
        }
        translateX = 0f;
        translateY = 0f;
        translateZ = 0f;
        version++;
    }

    @Override
    public void translateBy(int trsMask, float ofsX, float ofsY, float ofsZ) {
        // trsMask plays no part here; the offsets are simply added to the current translation.
        setTranslationXYZ(translateX + ofsX, translateY + ofsY, translateZ + ofsZ);
    }

    @Override
    public void getTranslationArray(float[] offsets) {
        offsets[0] = translateX;
        offsets[1] = translateY;
        offsets[2] = translateZ;
    }

    @Override
    public void getTranslation(Vector3 vec) {
        vec.x = translateX;
        vec.y = translateY;
        vec.z = translateZ;
    }

    @Override
    public float getComponent(int axis) {
        // Any axis other than 1 or 2 reads X.
        float value = translateX;
        switch (axis) {
            case 0:
                value = translateX;
                break;
            case 1:
                value = translateY;
                break;
            case 2:
                value = translateZ;
                break;
        }
        return value;
    }

    @Override
    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        dirtyMask |= 2;
        version++;
    }

    @Override
    public void setScaleComponent(int axis, float value) {
        dirtyMask |= 2;
        version++;
        switch (axis) {
            case 1:
                scaleY = value;
                break;
            case 2:
                scaleZ = value;
                break;
            default:
                scaleX = value;
                break;
        }
    }

    @Override
    public void reset() {
        // Resets the scale; bit 2 survives while the child carries a scale, as in
        // resetTranslation.
        if (child == null || (child.dirtyMask & 2) == 0) {
            dirtyMask &= ~2;
        }
        scaleX = 1f;
        scaleY = 1f;
        scaleZ = 1f;
        version++;
    }

    @Override
    public void fillOnes(float[] arr3) {
        arr3[0] = scaleX;
        arr3[1] = scaleY;
        arr3[2] = scaleZ;
    }

    @Override
    public void fillOnes(Vector3 vec) {
        vec.x = scaleX;
        vec.y = scaleY;
        vec.z = scaleZ;
    }

    @Override
    public float getScaleComponent(int axis) {
        // Any axis other than 0 or 1 reads Z.
        switch (axis) {
            case 0:
                return scaleX;
            case 1:
                return scaleY;
            default:
                return scaleZ;
        }
    }

    @Override
    public void scaleBy(int trsMask, float scaleX, float scaleY, float scaleZ) {
        // Multiplies per axis; for example (2, 1, 1) scaled by (3, 3, 3) becomes (6, 3, 3).
        setScale(this.scaleX * scaleX, this.scaleY * scaleY, this.scaleZ * scaleZ);
    }

    @Override
    public final float getScaleX() {
        // Gives 1 when scale is inactive, the common value when all three match, and
        // Float.MAX_VALUE otherwise. For example (2, 2, 2) gives 2 and (2, 1, 1) gives
        // Float.MAX_VALUE. The rotation and the child are not considered.
        return (dirtyMask & 2) == 0
                ? 1f
                : (scaleX == scaleY && scaleY == scaleZ) ? scaleX : Float.MAX_VALUE;
    }

    @Override
    public final float getScaleY() {
        // getScaleY is the largest of all three scales, while getScaleZ below only compares Y and
        // Z.
        return Math.max(scaleX, Math.max(scaleY, scaleZ));
    }

    @Override
    public final float getScaleZ() {
        return Math.max(scaleY, scaleZ);
    }


    @Override
    public final boolean isSupported(int axis) {
        // True when the scale on that axis is negative; any axis other than 0 or 1 checks Z.
        switch (axis) {
            case 0:
                return scaleX < 0;
            case 1:
                return scaleY < 0;
            default:
                return scaleZ < 0;
        }
    }

    @Override
    public void invalidate() {
        // Only the rotation bit is dropped, and only if the child has no rotation; matrixCache
        // stays allocated.
        if (child == null || (child.dirtyMask & 4) == 0) {
            dirtyMask &= ~4;
        }
        version++;
    }

    @Override
    public final void setAxisScale(int index, float value) {
        // initCache must leave matrixCache non-null, because the write below needs it; index must
        // lie within the array.
        if (matrixCache == null) {
            initCache();
        }
        matrixCache[index] = value;
        dirtyMask |= 4;
        version++;
    }

    @Override
    public final float getAxisScale(int index) {
        return matrixCache == null ? 0f : matrixCache[index];
    }

    @Override
    public void setRotation2(float angle, float x, float y, float z) {
        // clearCache runs first, so the child is reset before the translation and scale bits are
        // checked against it. The result holds only the new rotation.
        clearCache();
        resetTranslation();
        reset();
        setRotation(angle, x, y, z);
    }

    /**
     * Bit 1 is set when the translation is non-zero, bit 2 when the scale is not (1, 1, 1), and bit
     * 4 whenever a rotation cache exists. This is used only when a child is present.
     */
    private int computeState() {
        // Example: translation (0, 0, 0), scale (2, 1, 1) and an allocated cache give 2 | 4 = 6.
        int t = 0;
        if (!Vector3.isZero(translateX, translateY, translateZ)) {
            t = 1;
        }
        if (scaleX != 1f || scaleY != 1f || scaleZ != 1f) {
            t |= 2;
        }
        if (matrixCache != null) {
            t |= 4;
        }
        return t;
    }

    public void setCache(float[] array, int mask) {
        // Resets the child and clears each dirty bit whose own component is empty: no cache, all
        // scales one, or all translations zero.
        if (array == null || mask == 0) {
            if (child != null) {
                child.resetIdentity();
            }
            if (matrixCache == null) {
                dirtyMask &= ~4;
            }
            if (scaleX == 1f && scaleY == 1f && scaleZ == 1f) {
                dirtyMask &= ~2;
            }
            if (translateX == 0 && translateY == 0 && translateZ == 0) {
                dirtyMask &= ~1;
            }
        } else {
            // The child is created once and reused; merging mask into dirtyMask means the composed
            // result counts the child's components as active.
            if (child == null) {
                child = new Matrix4();
            }
            child.setFromArray(array, mask);
            dirtyMask |= mask;
        }
        version++;
    }


    /**
     * Must set matrixCache to an array sized for the getKindCode layout, since setAxisScale writes
     * into it right after this call.
     */
    protected abstract void initCache();

    public void clearCache() {
        // A null array takes the reset branch of setCache.
        setCache(null, 0);
    }

    @Override
    public final float getElement(int offset) {
        // Reads from the rebuilt composed matrix, so a pending change is applied first.
        return getSample().getElement(offset);
    }

    @Override
    public void transformVertices(float[] arr, int offset, int length, int nComps, int stride) {
        // Like the element read, each point and vector operation below works on the freshly
        // composed matrix from getSample.
        getSample().transformVertices(arr, offset, length, nComps, stride);
    }

    @Override
    public final void applyToPoints(float[] arr, int offset, int length, int stride) {
        getSample().applyToPoints(arr, offset, length, stride);
    }

    @Override
    public final void transformPointsStrided(float[] arr, int offset, int length, int nComps, int stride) {
        getSample().transformPointsStrided(arr, offset, length, nComps, stride);
    }

    @Override
    public final void addToVector(Vector3 vec, int nComps) {
        getSample().addToVector(vec, nComps);
    }

    @Override
    public final void accumulate(Vector3 vec) {
        getSample().accumulate(vec);
    }

    @Override
    public final void addTo(Sphere sphere) {
        getSample().addTo(sphere);
    }

    @Override
    protected final Matrix4 getSample() {
        // Rebuilds only after a change; lastVersion is updated first, so a repeat call just
        // returns the cached matrix.
        if (version != lastVersion) {
            lastVersion = version;
            // With a child, dirtyMask may hold bits merged from the child's mask, so the local
            // part is judged from the actual values instead.
            final int t = child == null ? dirtyMask : computeState();
            switch (t) {
                case 0:
                    // With a child, localStack is left as it is here because it is overwritten
                    // from the child below.
                    if (child == null) {
                        localStack.resetIdentity();
                    }
                    break;
                case 1:
                    localStack.setToTranslation(translateX, translateY, translateZ);
                    break;
                case 2:
                    localStack.setToScale(scaleX, scaleY, scaleZ);
                    break;
                case 3:
                    localStack.setScaleTranslation(scaleX, scaleY, scaleZ, translateX, translateY, translateZ);
                    break;
                default:
                    // Values 4 to 7 include a rotation. Without the scale bit, the
                    // rotation-and-translation setter is used; otherwise the full setter, which
                    // also receives dirtyMask.
                    if ((t & 2) == 0) {
                        localStack.setRotationTranslation(matrixCache, getKindCode(), translateX, translateY,
                                translateZ);
                    } else {
                        localStack.setFromSampledValues(scaleX, scaleY, scaleZ, matrixCache, getKindCode(), translateX,
                                translateY, translateZ, dirtyMask);
                    }
                    break;
            }
            if (child != null) {
                // With no local components the child is copied as is; otherwise
                // Matrix4.multiplyInto combines localStack and child and writes the result back
                // into localStack.
                if (t == 0) {
                    localStack.copyFrom(child);
                } else {
                    Matrix4.multiplyInto(localStack, child, localStack);
                }
            }
        }

        return localStack;
    }

    @Override
    public Transform acquire(int flags) {
        // Only flags 1 is handled, by delegating to localStack with 0; any other value returns
        // null.
        if (flags == 1) {
            return localStack.acquire(0);
        }
        return null;
    }

    @Override
    public void release(int flags) {
        if (flags == 1) {
            localStack.release(0);
        }
    }


    public static int getStaticKind() {
        return 4;
    }

    /*
     * Rotation conversions for the stacks, done on one shared scratch matrix: set it from one
     * form, then store it in another. Calls must not interleave.
     */
    private static final Matrix4 rotationScratch = new Matrix4();

    public static void setAxisAngleRotation(float angle, float x, float y, float z) {
        rotationScratch.setRotation2(angle, x, y, z);
    }

    public static void setRotationFromVectors(Vector3 direction, Vector3 up) {
        rotationScratch.setBounds(direction, up);
    }

    public static void setRotationFromAxes(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
        rotationScratch.setBasis(xAxis, yAxis, zAxis);
    }

    public static void storeAngles(float[] angles) {
        rotationScratch.getEulerAngles(angles);
    }

    public static void storeQuaternion(float[] quaternion) {
        // Reads whatever the last set call left in the shared scratch matrix, through
        // copyIdentity.
        rotationScratch.copyIdentity(quaternion);
    }
}
