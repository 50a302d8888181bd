/*
 * Decides whether a PendingUpdate should be accepted.
 */
package com.nornetor.ui.screens;

public interface UpdateFilter
{
	public boolean accept(PendingUpdate update);
}
