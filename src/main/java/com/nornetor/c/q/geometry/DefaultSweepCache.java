/*
 * Sweep cache constructed with four incoming items and a row size of four.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.math.vector.Vector3;

public class DefaultSweepCache extends SweepCache {
    private final Vector3 scratchA = new Vector3(), scratchB = new Vector3();
    private int lastIndex = -1;
    
    public DefaultSweepCache() {
        super(4, 4);
    }
}
