package com.nornetor.core.observer;

import com.nornetor.core.ref.References;

/**
 * Tells counted objects when their holders change.
 */
public abstract class ObserverUtil {

    /**
     * The parent now holds newChild where it held oldChild.
     */
    public static void notifyChildChanged(Object parent, Object oldChild, Object newChild) {
        References.assign(parent, newChild, oldChild);
    }

    /**
     * @return newValue, retained in place of oldValue.
     */
    public static Object replace(Observable oldValue, Observable newValue) {
        return References.assign(null, newValue, oldValue);
    }
}
