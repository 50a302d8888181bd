package com.nornetor.c.q.geometry;

/**
 * Callers read extents[0] as the minimum and extents[1] as the maximum, so extents needs at least
 * two slots.
 */
public interface Projectable {
    /**
     * Project the geometric shape onto an axis and store the minimum and maximum in extents.
     * (x0, y0) is the axis vector (need not be a unit vector).
     */
    public void project(float x0, float y0, float[] extents);
}
