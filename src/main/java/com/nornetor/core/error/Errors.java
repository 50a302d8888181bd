/*
 * Forwards illegal-state errors to Log2.throwIllegalState with the caller's class, method and
 * message unchanged.
 */
package com.nornetor.core.error;

import com.nornetor.c.log.Log2;

/**
 * Errors, as Log2.
 */
public abstract class Errors {

    public static void throwIllegalState(String className, String methodName, String message) {
        Log2.throwIllegalState(className, methodName, message);
    }
}
