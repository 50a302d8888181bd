/*
 * Delegates to References.assign, which only returns newValue when both values are the same
 * object.
 */
package com.nornetor.core.ref;

/**
 * Reference swap, as References.assign.
 */
public abstract class RefUtil {

    public static Object replace(Object holder, Object newValue, Object oldValue) {
        return References.assign(holder, newValue, oldValue);
    }
}
