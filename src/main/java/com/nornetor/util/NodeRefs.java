/*
 * Forwards a holder's reference replacement to References.assign and returns whatever it returns.
 */
package com.nornetor.util;

import com.nornetor.core.ref.References;

/**
 * Reference swap, as References.assign.
 */
public abstract class NodeRefs {

    public static Object replace(Object holder, Object newValue, Object oldValue) {
        // The argument order is kept as assign takes it: the new value before the old.
        return References.assign(holder, newValue, oldValue);
    }
}
