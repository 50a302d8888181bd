/*
 * Static helpers that pass each argument straight to the same-named ArrayUtils method and return
 * its result unchanged.
 */
package com.nornetor.game.util;

import com.nornetor.packing.ArrayUtils;

/**
 * Boolean and int conversions, as ArrayUtils.
 */
public abstract class BoolUtil {

    public static int toInt(boolean v) {
        return ArrayUtils.toInt(v);
    }

    public static boolean isNonZero(int i) {
        return ArrayUtils.isNonZero(i);
    }
}
