/*
 * Single-method contract reporting whether an object is checked.
 */
package com.nornetor.core.util;

public interface Checkable {
	boolean isChecked();
}
