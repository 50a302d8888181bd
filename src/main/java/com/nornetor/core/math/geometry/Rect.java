package com.nornetor.core.math.geometry;

import com.nornetor.c.q.geometry.Rect2D;

/**
 * An integer rectangle (left, top, width, height), as viewports are given.
 */
public class Rect extends Rect2D {

    public Rect() {
        super();
    }
}
