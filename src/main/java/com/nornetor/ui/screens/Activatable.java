/*
 * Lets callers ask whether an object is in its active state.
 */
package com.nornetor.ui.screens;

public interface Activatable
{
	public boolean isActive();
}
