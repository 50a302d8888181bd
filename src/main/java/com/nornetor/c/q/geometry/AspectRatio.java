package com.nornetor.c.q.geometry;

/**
 * Aspect ratio defines the vertical and horizontal extents of an object, in
 * relation to each other.  For objects such as 2D rectangles, it's simply
 * the ratio of the width to the height.
 */

public interface AspectRatio {

    /**
     * The ratio of the object's width to its height.
     */
    public float getAspectRatio();

    /**
     * Returns the inverse aspect ratio of the object.
     */
    public float getInverseAspectRatio();
}
