/*
 * Pooled event carrying an index and an array of float values.
 */
package com.nornetor.c.al.b.buffers;

import com.nornetor.c.pool.PooledObject;

public class FloatEvent extends PooledObject {
    public int index;
    public float[] values;

}
