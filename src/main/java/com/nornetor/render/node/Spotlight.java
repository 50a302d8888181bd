package com.nornetor.render.node;

/**
 * A light: mode 0 ambient, 1 directional, 2 omni, 3 spot. It shines down its -Z axis from its
 * origin, with the color of the node times intensity.
 */
public class Spotlight extends Node {
	/**
	 * Position of an omni or spot light in its own space.
	 */
	protected static final float[] defaultVertices = { 0f, 0f, 0f, 1f };
	/**
	 * Direction of a directional or spot light in its own space.
	 */
	protected static final float[] defaultDirection = { 0f, 0f, -1f, 0f };

	protected int mode = 1;
	protected float intensity = 1f;
	/**
	 * Constant, linear and quadratic attenuation.
	 */
	protected float scale = 1f;
	protected float shift;
	protected float pivot;
	/**
	 * Spot cone half angle in radians, and spot exponent.
	 */
	protected float cutoffAngle = 0.7853982f;
	protected float exponent;

	public Spotlight(final RenderContext context) {
		super(context, 420);
	}

	protected Spotlight(final Spotlight src) {
		super(src);
		mode = src.mode;
		intensity = src.intensity;
		scale = src.scale;
		shift = src.shift;
		pivot = src.pivot;
		cutoffAngle = src.cutoffAngle;
		exponent = src.exponent;
	}

	@Override
	public Object copy() {
		return new Spotlight(this);
	}

	public void setMode(final int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}




	/**
	 * True when the scope bits of word set intersect mask.
	 */
	public final boolean matchesFlags(final int set, final int mask) {
		return hasAnyFlagAt(set, mask);
	}
}
