package com.nornetor.core.scene.sprite;

import com.nornetor.graphics.sprite.ImageContext;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.StackedCanvas;
import com.nornetor.scene.node.Controller;

/**
 * 2D drawing driver: a frame runs from beginFrame to clearController; rectangles, lines and image
 * regions go to the drawing primitives of the subclass.
 */
public abstract class SpriteCanvas extends StackedCanvas {

	public SpriteCanvas(final ImageContext context) {
		super(context);
	}

	/**
	 * Starts a frame for the controller on the given target (an Android Canvas for CanvasRenderer).
	 */
	public void beginFrame(final Controller controller, final Object target) {
		super.attachController(controller, target);
	}

	@Override
	public void attachController(final Controller controller, final Object target) {
		beginFrame(controller, target);
	}

	public abstract void drawLine(float x1, float y1, float x2, float y2);

	public abstract void strokeRect(float x, float y, float w, float h);

	public abstract void drawBitmap(ImageData src, float srcX, float srcY, float srcW, float srcH,
			int transform, float x, float y, int align);

	@Override
	public void drawRect(final float x, final float y, final float w, final float h) {
		strokeRect(x, y, w, h);
	}

	@Override
	public void applyRect(final float x, final float y, final float w, final float h) {
		fillRect(x, y, w, h);
	}

	@Override
	public void drawRegion(final ImageData image, final float srcX, final float srcY, final float width,
			final float height, final int transform, final float destX, final float destY, final int anchor) {
		drawBitmap(image, srcX, srcY, width, height, transform, destX, destY, anchor);
	}
}
