/*
 * Stack of shapes reused across calls. take hands out the top slot and doubles the array when it
 * is full, add fills the empty slot just taken, and pop or popMany move the top back without
 * clearing slots, so later takes return the same objects again.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.array.ArrayUtil;

/**
 * A growable stack of reusable scratch shapes.
 */
public class ObjectPool {

    private GeometricShape[] items;
    private int size = 0;
    private final int capacity;

    /**
     * Constructor sets the initial capacity.
     */
    public ObjectPool(int capacity0) {
        capacity = capacity0;
    }

    public GeometricShape add(GeometricShape item) {
        // Must follow a take that returned null; size minus one is the slot take just handed out.
        items[size - 1] = item;
        return item;
    }

    public GeometricShape take() {
        // The first take allocates the initial capacity. A full array is replaced by one twice as
        // long.
        if ((items == null) || (items.length == size)) {
            if (items == null) {
                items = new GeometricShape[capacity];
            }
            else {
                items = (GeometricShape[])ArrayUtil.copyIntoTyped(
                    items,
                    new GeometricShape[items.length * 2]);
            }
        }
        return items[size++];
    }

    public void pop() {
        size--;
    }

    public void popMany(int count) {
        size -= count;
    }
}
