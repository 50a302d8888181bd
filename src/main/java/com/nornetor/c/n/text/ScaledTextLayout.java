package com.nornetor.c.n.text;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.graphics.sprite.ImageData;

/** A text layout that scales glyphs when measuring and drawing. */
public class ScaledTextLayout extends AlignedTextLayout {
	public ScaledTextLayout (int anMode, float anBaseSize) {
		super (anMode, anBaseSize);
	}
	/** Overridden to compute the scale factor when flag 1 is not set. */
	@Override
	public void start() {
		// Only one of the two paths runs: super.start() acts only when flag 1 is set, and the
		// scale is set only when it is not.
		super.start();
		// Scale text.
		if (!hasAnyFlag2(1)) {
			// Get text size.
			FontFace layout=getFont();
			// Scale layout based on new text size compared to old.
			setScaleFactor(resolveSize()/layout.getWeight());
		}
	}
	/** Sets scale factor, which is applied to glyphs for measurisation and rendering. */
	protected void setScaleFactor(float newScale) {
		scaleFactor=newScale;
	}
	/** Scale factor applied to glyphs for measurisation and rendering. */
	protected float scaleFactor=1;

	@Override
	public float getLineHeight() {
		return super.getLineHeight()*scaleFactor;
	}
	@Override
	public float measureChar(char theChar) {
		return super.measureChar(theChar)*scaleFactor;
	}
	@Override
	public float measureText(char[] bfr, int offs, int size) {
		return super.measureText(bfr, offs, size)*scaleFactor;
	}
	/** Renders specified buffer range. Implementation applies alignment to each character as it's rendered. */
	@Override
	public void drawText2(Canvas2 canvas, char[] bfr, int offs, int charCount, float x, float y, int flags) {
		BitmapFont font2 = (BitmapFont)font;
		// Shift origin for right or center alignment.
		if ((flags & 2) != 0) {
			// Right alignment, same as end.
			x -= AlignedTextLayout.alignedWidth(font2, bfr, offs, charCount)*scaleFactor;
		} else if ((flags & 4) != 0) {
			x -= AlignedTextLayout.alignedWidth(font2, bfr, offs, charCount)*scaleFactor*.5f;
		}
		// Shift origin for bottom or vertical center alignment.
		float ww;
		if ((flags & 0x50) != 0) {
			ww=font2.height;
			y -= ww*scaleFactor;
		} else if ((flags & 0x20) != 0) {
			ww=font2.height;
			y -= ww*scaleFactor*.5f;
		}

		// Prepare data for loop.
		ImageData image = font2.getImage();
		boolean fixedWidth=font2.hasAnyFlag(16);
		int last=offs+charCount-1;
		float spaceGlyphWidth=font2.measureChar(' ');
		float spaceAdvance=fixedWidth ? spaceGlyphWidth : 0;
		// The font height is rounded up before scaling. For example, 15.2 at scale 2 gives 32.
		float height=(float)Math.ceil(font2.height)*scaleFactor;
		float advance=spaceAdvance*scaleFactor;
		// In fixed-width mode this stays at the scaled space width, so every glyph is drawn that
		// wide.
		float glyphWidth=advance;
		for (; offs<=last; ++offs) {
			GlyphInfo quad=font2.getGlyph(bfr[offs]);
			if (quad==null) {
				advance=spaceGlyphWidth*scaleFactor;
			} else {
				if (!fixedWidth) {
					glyphWidth=quad.width*scaleFactor;
					// Width of last quad is width of quad: do not add delta.
					if (offs<last) {
						advance=quad.advance*scaleFactor;
					} else {
						advance=glyphWidth;
					}
				}
				// The source rectangle stays in texture units; only the target size is scaled.
				canvas.drawRegion(image, quad.u, quad.v, quad.width, quad.height, 0, x, y, glyphWidth, height, 9);
			}
			x+=advance;
		}
	}
}
