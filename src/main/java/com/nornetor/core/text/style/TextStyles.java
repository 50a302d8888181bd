package com.nornetor.core.text.style;

/**
 * Text style indices.
 */
public final class TextStyles {
	/**
	 * The plain style.
	 */
	public static final int DEFAULT = 0;

	private TextStyles() {
	}
}
