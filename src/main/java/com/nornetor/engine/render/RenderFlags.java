package com.nornetor.engine.render;

/**
 * Optional render features switched on for the whole game, one bit each; all are off at start.
 */
public final class RenderFlags {
	private static int enabled;

	private RenderFlags() {
	}

	public static boolean isEnabled(int feature) {
		return (enabled & feature) != 0;
	}

	public static void setEnabled(int feature, boolean on) {
		enabled = on ? (enabled | feature) : (enabled & ~feature);
	}
}
