package com.nornetor.c.n.text;

import com.nornetor.charset.ArrayCharSet;
import com.nornetor.charset.CharSet;
import com.nornetor.scene.node.Paintable;
import com.nornetor.graphics.sprite.ImageData;

/**
* Base class for views that display text with a controllable alignment.
*/
public abstract class BaseTextView extends BitmapFont implements Paintable {
	/**
	* Constructs a BaseTextView with given parameters.
	*/
	public BaseTextView(FontManager owner, String textID, int fontFlags) {
		super(owner, textID, fontFlags);
	}

	/** Called at end of life. Also disposes the image. */
	@Override
	protected void onDispose() {
		super.onDispose();
		// The field is cleared after dispose so that later calls here or in setImage() do not
		// dispose the same image again.
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	/** Sets image corresponding to currently loaded fonts. Overridden to dispose old image. */
	@Override
	protected void setImage(ImageData img) {
		// The previous image is disposed before the super class receives the new one.
		if (image != null) {
			image.dispose();
		}
		super.setImage(img);
	}

	/** Returns character bitmap image. Overridden to rebuild image if necessary. */
	@Override
	public ImageData getImage() {
		// Bit 16 is set by paintSize(), so a size change is laid out lazily on the next image
		// request.
		if (hasAnyFlag(1 << 16)) {
			relayout();
		}
		return super.getImage();
	}

// -- Layout
	/** Called by parent when size has been assigned to it. Paintable. */
	@Override
	public void paintSize(int axis, int value) {
		// Axis 1 is vertical; every other axis value is stored as horizontal.
		if (axis==1) {
			verticalValue = value;					// Capture value for future
		} else {
			horizontalValue = value;				// Capture value for future
		}
		// Layout is deferred: this only marks it as pending for getImage().
		addFlags(1 << 16);
	}
	/** Gets size assigned for the given axis. Paintable. */
	@Override
	public final int mapIndex(int axis) {
		return (axis==1) ? verticalValue : horizontalValue;
	}

	/** Sets the characters to render and rebuilds the glyphs. Always returns true. */
	@Override
	protected boolean canRender(char[] text) {
		// The preprocessed array is used both for computing glyphs and for the source set, so the
		// two always describe the same characters.
		char[] text2 = preprocess(text);
		// Ensure new glyphs are rendered.
		GlyphInfo[] quads = computeGlyphs(new ArrayCharSet(text2));
		initSourceGlyphs(new ArrayCharSet(text2), quads);
		// Rebuild image.
		relayout();
		return true;
	}

	/** Sets the character set and rebuilds the glyphs. Always returns true. */
	@Override
	protected boolean canRender(CharSet charSet) {
		// Compute quads now.
		GlyphInfo[] quads = computeGlyphs(charSet);
		initSourceGlyphs(charSet, quads);
		relayout();
		return true;
	}

	/** Computes glyphs for the character set and records the resulting text size. */
	private GlyphInfo[] computeGlyphs(CharSet charSet) {
		int[] outSize = new int[2];
		GlyphInfo[] quads = layoutGlyphs(
			charSet, getWeight(), outSize, 0, 0, 0, 0, 5);
		// layoutGlyphs() fills outSize with the width at index 0 and the height at index 1.
		textWidth = outSize[0];
		textHeight = outSize[1];
		return quads;
	}
	/** Returns width of laid out text. */
	protected int getTextWidth() {
		return textWidth;
	}
	/** Returns height of laid out text. */
	protected int getTextHeight() {
		return textHeight;
	}
	// Character set to prepare for model
	protected char[] preprocess(char[] text) {
		// Default is no processing
		return text;
	}

	/** Recalculates quads: called when alignment has changed. */
	protected abstract void relayout();

// -- Data
	// Horizontal and vertical width
	private int horizontalValue;
	private int verticalValue;
	private int textWidth;
	private int textHeight;
}
