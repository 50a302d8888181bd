package com.nornetor.c.n.anim;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.math.Quaternion;

/**
 * Progression of key values by scheduler ticks.
 */
public class AnimCurve extends AnimKeyframes { 
	private static final float[] identity = Quaternion.identity();
	 
	protected int stride;
	
	private float[] data;

	public AnimCurve() {
		super();
	} 

	public AnimCurve(int[] t, float[] v, int order, int interpolation) {
		super();
		int n = t.length;
		
		allocate(n, order);

		setData(t, v);
		setInterpolation(interpolation);
		// The clamp limit is the last key time, so t must not be empty.
		setClampLimit(t[n-1]);
	}

	public void allocate(int size, int order) {
		allocate(size);
		stride = order;
		data = new float[stride * size];
	} 

	public void readRow(int index, float[] out) {
		int n = stride * index;
		System.arraycopy(data, n, out, 0, stride);
	} 

	/** Copies key times and values. */
	public void setData(int[] t, float[] v) {
		
		System.arraycopy(t, 0, keys, 0, keys.length);
		// t needs at least size entries and v at least stride * size floats.
		System.arraycopy(v, 0, data, 0, data.length);
	}


	void sampleAt(int index, float f, float[] out) {
		int min = keys[index];
		
		int max;
		int index2;
		
		// The last key has no successor, so its row is returned unblended.
		if (index == lastIndex) {
			max = min;
			index2 = index;
		} else { 
			index2 = nextIndex(index);
			max = keys[index2];
		}

		int n = max - min;

		if (n == 0) {
			readRow(index2, out); 
		} else {

			// Fraction of the segment, e.g. keys 10 and 20 at f 15 give 0.5; times before min
			// clamp to 0.
			float t = (f < min) 
				? 0.0f : (f - min) / n;
		
			interpolate(index, index2, t, out); 
		} 
	}  

	/**
	 * Blends the row at start with the row at end.
	 * @param t Interpolant.
	 */
	private void interpolate(int start, int end, float t, float[] out) {
		int n1 = start * stride;
		// The second row is read from the end index, which may wrap to 0.
		int n2 = end * stride;
		MathUtil.blendRows(interpolation, stride, t, data, n1, data, n2, out, 0); 
	} 
}
