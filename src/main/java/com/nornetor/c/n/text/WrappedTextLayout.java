package com.nornetor.c.n.text;

/** An abstract class that wraps another text layout class and delegating layout tasks to it. */
public abstract class WrappedTextLayout extends TextLayout {
	public WrappedTextLayout() {
		// Size mode and base size are placeholders until setWrapped() copies them.
		super(-1, 0);
	}

	/** Sets the wrapped layout and copies its size mode and base size. */
	public void setWrapped(TextLayout newTl) {
		wrapped=newTl;
		// The size mode and base size are copied once, when the layout is set; later changes to
		// the wrapped layout are not followed.
		setSizeMode(wrapped.getSizeMode());
		setBaseSize(wrapped.getBaseSize());
	}
	/** Sets font object within text. Implementation updates font. */
	@Override
	public void setFont(FontFace newFont) {
		// This layout holds no font of its own; the font lives only in the wrapped layout.
		wrapped.setFont(newFont);
	}

	/** Get font object. Implementation passes request to the wrapped layout. */
	@Override
	public final FontFace getFont() {
		return wrapped.getFont();
	}

	protected TextLayout wrapped;
}
