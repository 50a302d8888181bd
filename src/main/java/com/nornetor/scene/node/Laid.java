package com.nornetor.scene.node;

/**
 * This is implemented by any class that can return a layout view.
 */
public interface Laid {
	/**
	 * Returns the view that lays out this object.
	 */
	LayoutView getLayoutView();
}
