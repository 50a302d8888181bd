/*
 * Draws a source region of an image into a target rectangle, using a mode and flags.
 */
package com.nornetor.graphics.sprite;

public interface QuadDrawer {
	public void draw(ImageData image, float originX, float originY, float width, float height, int mode, float left, float top, float right, float bottom, int flags);
}
