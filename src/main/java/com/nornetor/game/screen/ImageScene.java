package com.nornetor.game.screen;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.q.geometry.AspectRatio;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.Counter;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.engine.TimedOverlay;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Images with a live countdown
 */
public class ImageScene extends TimedScene {
	/** The main image */
	private ImageData image;
	/** Image name if specified */
	private final String imageName;

	public ImageScene(ScreenFactory factory, int type, int flags, ScreenArgs args, int countdown, String imageName) {
		super(factory, type, flags, args, countdown);
		this.imageName = imageName;
		setFlags(3, 4096);
		setFlagMask(3, 3072);
		setName("ScnImage");	
	}
	
	protected SceneNode createItemNode() {
		ChildManager canvas = null;
				
		// With no image, the timer is started and no canvas is returned.
		if (image == null)
			setTimerActive(true);
		else {
			WidgetFactory wf = getWidgetFactory();
			canvas = (ChildManager)wf.createCanvas(511, 1);
			SceneNode panel = wf.createLayer(1, true);
			// Dimensions 0 and 1 are passed as the width and height of the image area.
			layoutImage(panel, wf, wf.getDimension(0), wf.getDimension(1));
			canvas.attachChild(panel);
		}
		
		return canvas;
	}
	
	/** Lay out the main image, centred and scaled to fit.
	 * @param display node that receives the image
	 * @param wf widget factory
	 * @param width width
	 * @param height height
	 */
	protected void layoutImage(SceneNode display, WidgetFactory wf, float width,  float height) {
		SpriteRenderer panel = wf.obtainPanel();
		// Centred at the middle of the area and sized by computeSize and computeOffset.
		panel.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, 
			width / 2, height / 2, computeSize(image, width, height), computeOffset(image, width, height), 
			36);
		display.addChild(panel);
	}
	
	/** Release image */
	protected void releasePlayer() {
		super.releasePlayer();
		
		if (image != null)
			image.release();
	}
	
	/** Loads image if possible */
	public void renderAudio(ResourceBank r) {
		super.renderAudio(r);
		// Loading goes through onDraw so subclasses that load extra images there run in the same
		// pass.
		onDraw(r);
	}
	
	/* Loads the image if a name was given */
	protected void onDraw(ResourceBank r) {
		super.onDraw(r);
		
		// The image stays null without a name, and createItemNode then falls back to the timer.
		if (imageName != null)
			image = loadImage(getWidgetFactory().resolveString(imageName));
	}
	
	/**
	 * Marks timed overlays as requiring idle
	 */
	protected Counter createHandler(Range creator) {
		Counter timer = super.createHandler(creator);
		
		if (timer instanceof TimedOverlay)
			((TimedOverlay)timer).setRequiresIdle(true);
		
		return timer;
	}
	/**
	 * Load a resource (bitmap) 
	 */
	protected final ImageData loadImage(String name) {
		return (ImageData)getInput().loadResource(name, 2);
	}
	
	/** Determine whether the limiting axis is X or Y */
	protected final int compareAxis(float byX, float byY) {
		// A tie picks the X axis.
		return byX >= byY ? 0 : 1;
	}
	
	/** Pick the limiting axis for the size */
	protected final float pickSize(AspectRatio ar, float byX, float byY, int axis) {
		// On axis 0 the size is byX; otherwise it is byY scaled by the aspect ratio.
		return axis != 0 ? byY * ar.getAspectRatio() : byX;
	}
	
	/** Compute the largest size that can contain the object */
	protected final float computeSize(AspectRatio ar, float byX, float byY) {
		return pickSize(ar, byX, byY, compareAxis(byY * ar.getAspectRatio(), byX));
	}
	
	/** Pick the other dimension for the limiting axis */
	protected final float pickOffset(AspectRatio ar, float byX, float byY, int axis) {
		// Example: byX 800, byY 600 and an inverse ratio of 0.5 give axis 0, a size of 800 and an
		// offset of 400.
		return axis == 0 ? byX * ar.getInverseAspectRatio() : byY;
	}
	
	protected final float computeOffset(AspectRatio ar, float byX, float byY) {
		return pickOffset(ar, byX, byY, compareAxis(byY * ar.getAspectRatio(), byX));
	}
}
