/*
 * Font face backed by an Android Typeface, with one Paint used for all measurement. Every
 * setWeight sets the paint's text size and recomputes the font height from the paint's metrics.
 * createInstance returns TextDrawer layouts that read the same paint when drawing.
 */
package com.nornetor.android.display.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.nornetor.c.flags.BitOps;
import com.nornetor.c.n.text.FontFace;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.TextLayout;

public class FontText extends FontFace {

	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * The field is package-private so TextDrawer can set its color and draw with it.
	 */
	Paint paint;
	private Typeface typeface;

	public FontText(final Typeface typeface,
					final FontManager manager, final int renderFlags,
					final float size,
					final String fontName) {
		super(manager, fontName, renderFlags);
		this.typeface = typeface;
		addFlags(4096);
		// Calling setWeight here creates the paint, which the measure methods need.
		setWeight(size);
	}

	@Override
	public TextLayout createInstance(final int sizeMode, final float baseSize) {
		final TextLayout result = new TextDrawer(sizeMode, baseSize);
		result.setFont(this);
		return result;
	}
	
    static public int getStyleFlags(final int flags) {
        int style = 0;
        // Bit 128 gives BOLD and bit 256 gives ITALIC, so flags 384 yield BOLD|ITALIC (3).
        if(BitOps.intersects(flags, 128)) {
            style |= Typeface.BOLD;
        }
        if(BitOps.intersects(flags, 256)) {
            style |= Typeface.ITALIC;
        }
        return style;
    }

	@Override
	protected void setWeight(final float value) {
		super.setWeight(value);
		// The existing paint is reused, and a new one is created only on the first call.
		initPaint(paint == null ? new Paint() : paint);
	}

	@Override
	public final float measureChars(final char[] text, final int offset, final int length) {
		return paint.measureText(text, offset, length);
	}
	@Override
	public final float measureChar(final char charCode) {
		// The single char goes through the superclass's shared buffer because measureText takes an
		// array.
		charBuffer[0] = charCode;
		return paint.measureText(charBuffer, 0, 1);
	}

	private void initPaint(final Paint paint) {
		this.paint = paint;
		final float size = getWeight();

		this.paint.setTextSize(size);
		this.paint.setTypeface(typeface);
		this.paint.getFontMetrics(fontMetrics);
		// Android reports ascent as negative (above the baseline), so it is negated to a positive
		// distance.
		final float ascent = -fontMetrics.ascent;
		final float descent = fontMetrics.descent;
		final float leading = fontMetrics.leading;
		setHeight(computeScaledWidth(size, ascent, descent, leading));
	}
}
