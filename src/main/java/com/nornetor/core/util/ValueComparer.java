package com.nornetor.core.util;

/**
 * Equality of property values.
 */
public class ValueComparer {

    /**
     * Null-safe equals, as Comparisons.equalObjects.
     */
    public static boolean areEqual(Object a, Object b) {
        return Comparisons.equalObjects(a, b);
    }
}
