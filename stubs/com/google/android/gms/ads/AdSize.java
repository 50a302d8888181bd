// Stand-in for the Google Mobile Ads size (outside code that cannot be had here).
package com.google.android.gms.ads;

public class AdSize {
	/** The standard banner, 320 by 50 density-independent pixels. */
	public static final AdSize a = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Width in density-independent pixels. */
	public int a() {
		return width;
	}

	/** Height in density-independent pixels. */
	public int b() {
		return height;
	}
}
