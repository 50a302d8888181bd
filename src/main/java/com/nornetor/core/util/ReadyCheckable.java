/*
 * Extends Checkable with a second flag, isReady, so one object reports both states.
 */
package com.nornetor.core.util;

public interface ReadyCheckable extends Checkable {
	boolean isReady();
}
