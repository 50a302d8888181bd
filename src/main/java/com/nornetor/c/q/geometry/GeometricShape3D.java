package com.nornetor.c.q.geometry;

/**
 * Describes a shape in 3-dimensional mathematical space.
 */
public abstract class GeometricShape3D extends GeometricShape {

    /**
     * Not supported by the base class; throws IllegalStateException.
     */
    public int getContainmentType(float a, float b, float c, float d) {
        // Callers get an exception instead of a default containment value.
        throw new IllegalStateException("GeometricShape3D." +
                "getContainmentType(): Unimplemented functionality!");
    }
}
