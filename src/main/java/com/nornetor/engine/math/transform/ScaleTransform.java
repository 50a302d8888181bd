/*
 * Wraps UniformScaleTransform so that copies keep this subclass type and the scale is set through
 * a single factor.
 */
package com.nornetor.engine.math.transform;

import com.nornetor.c.q.matrix.UniformScaleTransform;

/**
 * A uniform scale (with translation) set from one factor.
 */
public class ScaleTransform extends UniformScaleTransform {

    public ScaleTransform() {
        super();
    }

    public ScaleTransform(ScaleTransform source) {
        super(source);
    }

    @Override
    public Object copy() {
        // Copies through the copy constructor, so the copy is a ScaleTransform rather than the
        // base type.
        return new ScaleTransform(this);
    }

    public void setScale(float factor) {
        setUniformScale(factor);
    }
}
