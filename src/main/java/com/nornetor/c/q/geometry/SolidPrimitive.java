package com.nornetor.c.q.geometry;

/**
 * Base class for solid geometry primitive objects, e.g. sphere.
 */
public abstract class SolidPrimitive extends GeometricShape3D
{
}
