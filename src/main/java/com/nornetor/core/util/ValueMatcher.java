package com.nornetor.core.util;

/**
 * Compares two values with a test code, as Comparisons.matches.
 */
public abstract class ValueMatcher {

    public static boolean matches(Hasher op, Hasher data, int testType) {
        return Comparisons.matches(op, data, testType);
    }
}
