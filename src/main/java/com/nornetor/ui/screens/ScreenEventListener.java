/*
 * Receives each ScreenEvent that the ScreenManager delivers from its queue.
 */
package com.nornetor.ui.screens;

public interface ScreenEventListener
{
	public void onScreenEvent(ScreenEvent event);
}
