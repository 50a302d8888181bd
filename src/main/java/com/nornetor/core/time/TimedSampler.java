package com.nornetor.core.time;

/**
 * Keeps the latest timed samples and reads the value at a given time, interpolating linearly
 * between the two samples around it. Before the oldest kept sample the oldest value is given, after
 * the newest the newest value; 0 while empty.
 */
public class TimedSampler {

    private final float[] values;
    private final long[] times;
    private int newest = -1;
    private int count;

    public TimedSampler(int capacity) {
        values = new float[capacity];
        times = new long[capacity];
    }

    /**
     * Samples are expected in time order; the oldest is dropped when full.
     */
    public void addSample(float value, long time) {
        newest = (newest + 1) % values.length;
        values[newest] = value;
        times[newest] = time;
        if (count < values.length) {
            count++;
        }
    }

    public float valueAt(long time) {
        if (count == 0) {
            return 0;
        }
        int later = newest;
        if (time >= times[later]) {
            return values[later];
        }
        for (int age = 1; age < count; age++) {
            int earlier = (newest - age + values.length) % values.length;
            if (time >= times[earlier]) {
                float u = (float) (time - times[earlier]) / (float) (times[later] - times[earlier]);
                return values[earlier] + (values[later] - values[earlier]) * u;
            }
            later = earlier;
        }
        return values[later];
    }
}
