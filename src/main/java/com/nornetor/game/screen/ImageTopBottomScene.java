/*
 * Extends the centred image scene with optional images anchored at the top and bottom edges. Their
 * names are resolved and loaded in onDraw after the main image. They are laid out after the main
 * image, so they become later children of the same display node, and they are released after the
 * base release. A null name leaves its image null, and that part is then skipped in layout.
 */
package com.nornetor.game.screen;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Images with a top and bottom
 */
public class ImageTopBottomScene extends ImageScene {
	/** The top and bottom images */
	private ImageData topImage, bottomImage;
	/** Image names to load */
	private final String topImageName, bottomImageName;
	
	public ImageTopBottomScene(ScreenFactory factory, int type, int flags, ScreenArgs args, int countdown, String imageName, String topImageName, String bottomImageName) {
		super(factory, type, flags, args, countdown, imageName);
		this.topImageName = topImageName;
		this.bottomImageName = bottomImageName;
		setName("ScnImageTopBottom");	
	}
	
	/** Release the additional images */
	protected void releasePlayer() {
		// The base release runs first; a part that had no name stays null and is not released.
		super.releasePlayer();
		
		if (topImage != null)
			topImage.release();
		if (bottomImage != null)
			bottomImage.release();
	}
	
	/** Loads images */
	protected void onDraw(ResourceBank r) {
		super.onDraw(r);
		
		if (topImageName != null)
			topImage = loadImage(getWidgetFactory().resolveString(topImageName));
		if (bottomImageName != null)
			bottomImage = loadImage(getWidgetFactory().resolveString(bottomImageName));
	}
	
	/** Extends the image layout to add the top/bottom parts */
	protected void layoutImage(SceneNode display, WidgetFactory wf, float width, float height) {
		super.layoutImage(display, wf, width, height);
		
		// The top part is drawn at y 0 with align 8 and the bottom part at y equal to height with
		// align 16; both are centred horizontally at width / 2.
		if (topImage != null)
			display.addChild(createPart(topImage, width, height, 0, 8));
		if (bottomImage != null)
			display.addChild(createPart(bottomImage, width, height, height, 16));
	}
	
	/** Create the image part */
	protected final SpriteRenderer createPart(ImageData image, float width, float height, float yOffset, int align) {
		SpriteRenderer panel = getWidgetFactory().obtainPanel();
		// Size and offset use the same fit as the main image, computed from this part's own aspect
		// ratio against the full width and height. The align value is ORed with 4, a bit that is
		// also set in the main image's align value of 36.
		panel.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 
			0, width / 2, yOffset, computeSize(image, width, height), 
			computeOffset(image, width, height), align | 4);
		return panel;
	}
}
