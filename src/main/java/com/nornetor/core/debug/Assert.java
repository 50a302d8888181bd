/*
 * Forwards condition checks to Log2.assertCondition, passing the caller's class and method names
 * unchanged.
 */
package com.nornetor.core.debug;

import com.nornetor.c.log.Log2;

/**
 * Assertions, as Log2.
 */
public abstract class Assert {

    public static void assertCondition(String className, String methodName, boolean condition) {
        Log2.assertCondition(className, methodName, condition);
    }
}
