/*
 * Supplier contract whose get returns an untyped Object.
 */
package com.nornetor.core.util;

public interface Supplier {

    Object get();
}
