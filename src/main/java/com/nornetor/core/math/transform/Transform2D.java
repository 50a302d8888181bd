package com.nornetor.core.math.transform;

import com.nornetor.c.q.matrix.Srt2DTransform;

/**
 * The 2D scale, rotation and translation transform of sprite frames.
 */
public class Transform2D extends Srt2DTransform {

    public Transform2D() {
        super();
    }

    public Transform2D(Transform2D source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Transform2D(this);
    }
}
