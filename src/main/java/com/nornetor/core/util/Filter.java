/*
 * Base predicate that accepts every object; CountingSink treats a null filter the same way, and
 * subclasses override accepts to narrow it.
 */
package com.nornetor.core.util;

public class Filter {
	
	public boolean accepts(Object src) {
		return true;
	}
}
