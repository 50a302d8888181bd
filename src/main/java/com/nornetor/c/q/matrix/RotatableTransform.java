package com.nornetor.c.q.matrix;

import com.nornetor.math.vector.Vector3;

/**
 * Matrix transform that accepts a rotation through setRotation2.
 */
public abstract class RotatableTransform extends MatrixTransform {
    public RotatableTransform(int typeFlags) {
        super(typeFlags);
    }

    public RotatableTransform(RotatableTransform toCopy) {
        super(toCopy);
    }

    /**
     * In ComposedTransform this clears the cache, translation and scale first, so the result is a
     * pure rotation.
     */
    public abstract void setRotation2(float angle, float x, float y, float z);

    /*
     * The matrix names of operations the base declares under other names. Matrix4 overrides them;
     * for the other kinds they hand on to the base operation.
     */

    public void fillOnesArray(float[] arr) {
        fillOnes(arr);
    }

    public void setBounds(Vector3 first, Vector3 second) {
        setVectors(first, second);
    }

    public int decompose(Vector3 scale, float[] rotation, Vector3 translation) {
        return evaluate(scale, rotation, translation);
    }

    /**
     * Only a full matrix can be transposed.
     */
    public void transpose() {
        unsupportedOperation();
    }
}
