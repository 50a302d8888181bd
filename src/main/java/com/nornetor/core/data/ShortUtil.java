package com.nornetor.core.data;

/**
 * Short helpers.
 */
public abstract class ShortUtil {

    /**
     * Joins two shorts into an int, the first as the high half.
     */
    public static int toInt(short high, short low) {
        return (high << 16) | (low & 0xffff);
    }
}
