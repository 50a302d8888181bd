/*
 * Base holding grid dimensions, a channel count, strides and a derived area.
 */
package com.nornetor.engine.math.format;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.shape.Shape;

public abstract class ComponentLayout {
	protected static final Shape defaultPixelFormat = MathUtil.defaultTable;
	
	protected final int width;
	protected final int height;
	protected final int depth;

	protected final int channels;
	protected final int area;
	
	protected final int[] strides;
	
	public ComponentLayout(int w, int h, int d, int channels, int[] strides) {
		this.width = w;
		this.height = h;
		this.depth = d;
		this.strides = strides;
		
		// Width is left out, so a layout with height 4 and depth 4 has area 16.
		this.area = h * d;
		this.channels = channels;
	}
	
	public final int width() { return width; }
}
