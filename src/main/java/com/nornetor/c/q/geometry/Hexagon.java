package com.nornetor.c.q.geometry;

/**
 * A shape described by a set of 6 planes.
 */
public class Hexagon extends PlaneSet {

    /**
     * Six planes, one per side.
     */
    public Hexagon() {
        super(6);
    }

    Hexagon(Hexagon h) {
        super(h);
    }

    @Override // Copyable
    public Object copy() {
        return new Hexagon(this);
    }

    /**
     * Takes over the planes of the given frustum.
     */
    public final void setFrustum(Hexagon frustum) {
        copyFrom(frustum);
    }
}
