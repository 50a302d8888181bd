/*
 * Collects objects through CountingSink's store while keeping a parallel FloatArray of interval
 * rows, cleared at each begin. When the target is an ObjectArray, sweep keeps the rows, and the
 * matching objects, ordered by each row's first value. For any other target it keeps a single row,
 * the one with the smallest first value seen so far.
 */
package com.nornetor.c.q.geometry;

import com.nornetor.array.FloatArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.util.Filter;

public class SweepCache extends CountingSink {
    private float tolerance;
    private final FloatArray buffer;
    
    public SweepCache() {
        this(1, 4);
    }
    
    protected SweepCache(int numImcomings, int rowSize) {
        tolerance = 0.00002f;
        buffer = new FloatArray(numImcomings * rowSize, numImcomings * rowSize * 2,
                numImcomings);
    }
    
    @Override
    public void begin(ObjectArray incoming, Filter arrayFilter, int size) {
        super.begin(incoming, arrayFilter, size);
        buffer.clear();
    }
    
    /**
     * Helper method to use with sweep-and-prune algorithms
     */
    public int sweep(Object obj, float[] intervals) {
        final Object dst = getTarget();
        final int id = add(obj);
        final int rowSize = buffer.getElementSize();
        
        if (dst instanceof ObjectArray) {
            final ObjectArray objects = (ObjectArray) dst;
            final int n = objects.getSize();
            if (n == 1) {
                buffer.addAll(intervals, 0, rowSize);
            } else {
                // Scans for the first stored row whose start exceeds min0 by at least tolerance;
                // with rows starting at 1.0 and 3.0, n=3 and min0=2.0 the scan stops at idx 1, so
                // the new row goes between them.
                final float min0 = intervals[0];
                int idx = 0;
                final int nLessOne = n - 1;
                while (idx < nLessOne) {
                    if (!(buffer.get2D(idx, 0) - min0 < tolerance)) {
                        break;
                    }
                    ++idx;
                }
                if (idx < nLessOne) {
                    buffer.insertRange(intervals, 0, rowSize, idx * rowSize);
                    // The object last in the target is moved to idx so object order keeps matching
                    // row order.
                    objects.removeAt(n - 1);
                    objects.insert(obj, idx);
                } else {
                    buffer.addAll(intervals, 0, rowSize);
                }
            }
        } else if (buffer.getSize() == 0) {
            buffer.addAll(intervals, 0, rowSize);
        } else if (intervals[0] < buffer.get(0)) {
            buffer.setRange(intervals, 0, rowSize, 0);
        }
        
        return id;
    }
    
    /**
     * Stores obj; the node that sweeps it has already passed the filter (SceneNode.render).
     */
    public int add(Object obj) {
        return store(obj);
    }

    /**
     * Writes the same field as setTolerance.
     */
    public void setThreshold(float tolerance) {
        this.tolerance = tolerance;
    }

    public final FloatArray getBuffer() {
        return buffer;
    }
    
    /**
     * Sets the amount by which a stored interval start must exceed a new one
     * for the new interval to be inserted before it.
     */
    public void setTolerance(float t) {
        tolerance = t;
    }
    
}
