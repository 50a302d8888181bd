/*
 * Contract whose compareTo returns a boolean, unlike the int result of java.lang.Comparable.
 */
package com.nornetor.core.util;

public interface Comparable2 {

	boolean compareTo(Comparable2 other);

}
