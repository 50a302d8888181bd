package com.nornetor.c.q.matrix;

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
}
