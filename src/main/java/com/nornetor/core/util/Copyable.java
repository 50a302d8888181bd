/*
 * Contract for producing a copy; Boxed implements it, and ObjectCopier calls it on each element it
 * copies.
 */
package com.nornetor.core.util;

public interface Copyable {
	Object copy();
}
