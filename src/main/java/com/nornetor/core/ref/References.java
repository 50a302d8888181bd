package com.nornetor.core.ref;

import com.nornetor.core.observer.RefCounted;

/**
 * Swaps a held reference: the new value is retained by the holder and the old one released.
 * Values that do not count references are simply swapped.
 */
public abstract class References {

    /**
     * @return newValue, to be stored in place of oldValue.
     */
    public static Object assign(Object holder, Object newValue, Object oldValue) {
        if (newValue != oldValue) {
            if (newValue instanceof RefCounted) {
                ((RefCounted) newValue).retain(holder);
            }
            if (oldValue instanceof RefCounted) {
                ((RefCounted) oldValue).releaseRef(holder);
            }
        }
        return newValue;
    }

    public static Object replace(Object holder, Object newValue, Object oldValue) {
        return assign(holder, newValue, oldValue);
    }

    /**
     * Assigns each element of newValues over the same element of oldValues, in place.
     */
    public static void assign(Object holder, Object[] newValues, Object[] oldValues) {
        for (int i = 0; i < oldValues.length; i++) {
            oldValues[i] = assign(holder, newValues[i], oldValues[i]);
        }
    }
}
