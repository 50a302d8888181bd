/*
 * Draws text for a FontText font onto a CanvasRenderer. When align is not 9, the position is first
 * aligned within a box as wide as the measured text and as tall as the font weight. The text is
 * then drawn with the font's shared paint, colored from the canvas, with its baseline placed the
 * font height below y.
 */
package com.nornetor.android.display.font;

import android.graphics.Paint;

import com.nornetor.android.display.canvas.CanvasRenderer;
import com.nornetor.c.n.text.DelegatingTextLayout;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;

public class TextDrawer extends DelegatingTextLayout {

	/**
	 * This scratch rectangle is static, so every instance shares it.
	 */
	private static final Rectangle tmpPoint = new Rectangle();
	
	public TextDrawer(final int sizeMode, final float size) {
		super(sizeMode, size);
	}	
	
	@Override
	public void drawText2(Canvas2 canvas, char[] text, int offset, int length,
								float x, float y, int align) {
		final FontFace font = this.font;
		if(align != 9) {
			// The box is the measured text width by the font weight.
			LayoutUtil.alignRectF(x, y, font.measureChars(text, offset, length), font.getWeight(), align, 0, tmpPoint);
			x = tmpPoint.minX;
			y = tmpPoint.minY;
		}
		// The font must be a FontText and the canvas a CanvasRenderer, or the casts throw.
		final Paint paint = ((FontText)font).paint;
		// The paint is shared by the font, so its color is overwritten on every draw.
		paint.setColor(canvas.getAlpha());
		((CanvasRenderer)canvas).getCanvas().drawText(text, offset, offset+length, x, y+font.getHeight(), paint);
		
	}

}
