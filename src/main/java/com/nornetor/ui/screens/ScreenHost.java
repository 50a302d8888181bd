package com.nornetor.ui.screens;

/**
 * Host that receives pending updates and is matched against flag sets.
 */
public interface ScreenHost extends Activatable
{
	void handleUpdate(PendingUpdate update);
	boolean matches(OrderedList property);
	/** @return true when the host can take updates now */
	default boolean isReady() { return isActive(); }
}
