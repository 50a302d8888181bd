package com.nornetor.c.n.text;

/** An implementation of TextLayout that delegates measuring to a FontFace. */
public abstract class DelegatingTextLayout extends TextLayout {
	public DelegatingTextLayout(int anMode, float anBaseSize) {
		super (anMode, anBaseSize);
	}

	/** Sets font object within text. Implementation updates font. */
	@Override
	public void setFont(FontFace newFont) {
		// When the current font is an InstanceHolder, the new font goes to the held layout and
		// this field keeps the holder.
		if (font instanceof InstanceHolder) {
			// Hand off new font to the held layout.
			InstanceHolder subFont = (InstanceHolder)font;
			TextLayout newChvText = subFont.getCurrentInstance();
			newChvText.setFont(newFont);
			// The held instance is stored back after its font has been changed.
			subFont.setCurrentInstance(newChvText);
		} else {
			font = newFont;
		}
	}

	/** Get font object of text. */
	@Override
	public final FontFace getFont() {
		return font;
	}

	/** Height of a single line of glyphs, in rendering units. This does not include line spacing.
	* Use {@link #getLinesHeight(int)} for multiple lines and {@link #getScaledHeight()} for one line with scale figured in.
	* @return Line height. */
	@Override
	public float getLineHeight() {
		return font.height;
	}

	/** Implementation delegates task to concrete font. */
	@Override
	public float measureChar(char ch) {
		return font.measureChar(ch);
	}

	/** Implementation delegates task to concrete font. */
	@Override
	public float measureText(char[] chars, int start, int end) {
		// TextLayout passes a character count, not an end index, as the third argument.
		return font.measureChars(chars, start, end);
	}

	protected FontFace font;}
