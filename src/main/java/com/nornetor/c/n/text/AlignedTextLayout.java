package com.nornetor.c.n.text;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.graphics.sprite.ImageData;

/** An implementation of TextLayout that does simple left, bottom, top, center, and right alignment by character. */
public class AlignedTextLayout extends DelegatingTextLayout {
	public AlignedTextLayout(int anMode, float anBaseSize) {
		super(anMode, anBaseSize);
	}

	/** Overridden to start only when flag 1 is set. */
	@Override
	public void start() {
		// Without flag 1 the font is not resolved again and isUpdated() stays false.
		if (hasAnyFlag2(1)) {
			super.start();
		}
	}

	/** Renders specified buffer range. Implementation applies alignment to each character as it's rendered. */
	@Override
	public void drawText2(Canvas2 canvas, char[] bfr, int offs, int charCount, float x, float y, int flags) {
		// The font must be a BitmapFont, or this cast throws.
		BitmapFont font2 = (BitmapFont)font;
		// Shift origin for right or center alignment.
		if ((flags & 2) != 0) {
			// Right alignment, same as end.
			x -= alignedWidth(font2, bfr, offs, charCount);
		} else if ((flags & 4) != 0) {
			x -= alignedWidth(font2, bfr, offs, charCount) / 2f;
		}
		// Shift origin for bottom or vertical center alignment.
		float ww;
		// Any bit of 0x50 counts as bottom alignment and takes precedence over the 0x20 vertical
		// center.
		if ((flags & 0x50) != 0) {
			ww=font2.height;
			y -= ww;
		} else if ((flags & 0x20) != 0) {
			ww=font2.height/2f;
			y -= ww;
		}

		// Prepare data for loop.
		ImageData image = font2.getImage();
		boolean fixedWidth=font2.hasAnyFlag(16);
		int last=offs+charCount-1;
		float spaceGlyphWidth = font2.measureChar(' ');
		// In fixed-width mode every character advances by the width of the space.
		float advance=(fixedWidth) ? spaceGlyphWidth : 0;
		for (; offs<=last; ++offs) {
			GlyphInfo quad=font2.getGlyph(bfr[offs]);
			// A character without a glyph is not drawn but still advances by the space width.
			if (quad==null) {
				// spaceGlyphWidth is already measured.
				advance = spaceGlyphWidth;
			} else {
				if (!fixedWidth) {
					// Width of last quad is width of quad: do not add delta.
					if (offs==last) {
						// The last glyph advances by its width, not its advance, so x ends at its
						// right edge.
						advance=quad.width;
					} else {
						advance=quad.advance;
					}
				}
				canvas.drawRegion(image, quad.u, quad.v, quad.width, quad.height, 0, x, y, 9);
			}
			x+=advance;
		}
	}

	/** Width of the range as drawn; characters without a glyph advance by the space width. */
	static float alignedWidth(BitmapFont font2, char[] bfr, int offs, int charCount) {
		float w = font2.measureChars(bfr, offs, charCount);
		for (int i = offs; i < offs + charCount; ++i) {
			if (font2.getGlyph(bfr[i]) == null) {
				w += font2.measureChar(' ');
			}
		}
		return w;
	}
}
