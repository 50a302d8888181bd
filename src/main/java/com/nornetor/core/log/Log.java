/*
 * Forwards unsupported-state reports to Log2.throwUnsupportedState, passing class name, method
 * name and message unchanged.
 */
package com.nornetor.core.log;

import com.nornetor.c.log.Log2;

/**
 * Logging, as Log2.
 */
public abstract class Log {

    public static void throwUnsupportedState(String className, String methodName, String message) {
        Log2.throwUnsupportedState(className, methodName, message);
    }
}
