package com.nornetor.c.n.anim;
import com.nornetor.c.element.Element;
import com.nornetor.mathutil.MathUtil;

public abstract class AnimKeyframes extends Element {

	protected int interpolation;
	protected int firstIndex;
	protected int lastIndex;
	
	protected int size;
	protected int[] keys;
	protected int mode = 0;

	/**
	 * Upper time bound used when wrapping looping curves.
	 */
	protected int clampLimit = -2;

	public AnimKeyframes() {
		super(200);
	}
	
	protected void allocate(int size) {
		this.size = size;
		keys = new int[size]; 
		// The range covers all keys; size 0 gives last index -1.
		setRange(0, size-1);
	}


	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public final int getMode() {
		return mode;
	}

	public void setInterpolation(int interpolation) {
		this.interpolation = interpolation;
	}
 
	public void setClampLimit(int limit) {
		clampLimit = limit;
	}
	
	public final int getClampLimit() {
		return clampLimit;
	}

	public void setRange(int first, int last) {
		firstIndex = first;
		lastIndex = last;
	}
	
	protected final boolean isInRange(int index) {
		return (index >=firstIndex && index <= lastIndex);
	}
	 

	/**
	 * Return the index that follows curve index i.
	 * @param index Curve index, e.g. from findSegment
	 * @return Next index, or -1 if failed.
	 */
	protected int nextIndex(int index) {
		
		int rc;
		
		if (!isInRange(index)) {
			rc = -1;
		} else if (firstIndex == lastIndex) {
			rc = firstIndex;
		} else { 
			rc = index+1;
			// Wraps past the last slot, e.g. size 4 and index 3 give 0.
			if (rc == size) {
				rc = 0;
			}
		}

		return rc;
	} 

	/**
	 * @param out Set to true if out of keys in the direction we're moving.
	 * @param f Time being sought on curve.
	 */
	protected int findSegment(final float f, boolean[] out) {
		int rc;
		int i;
		
		if (firstIndex == lastIndex) {
			rc = lastIndex;
			out[0] = true;
		} else if (firstIndex < lastIndex) { 
			// constrain to left/rightmost sample
			if (f <= keys[firstIndex]) {
				rc = firstIndex;
				out[0] = true;
			} else if (f >= keys[lastIndex]) {
				rc = lastIndex;
				out[0] = true;
			} else {
				rc = -1;
			}
		} else if ((f > keys[lastIndex]) && (f <= keys[firstIndex])) {
			rc = firstIndex;
			out[0] = true;
		} else {
			rc = -1;
		}

		if (rc == -1) {
			
			// determine which keys the time is between 
			int j;
			// Walks from first toward last with wrapping, e.g. keys {0,10,20} and f 15 give
			// segment 1; out[0] is not written when -1 is returned.
			for (i = firstIndex; i != lastIndex; i = j) {
				j = i+1;
				if (j == size) {
					j = 0;
				}

				if (f < keys[j]) {
					rc = i;
					out[0] = false;
					break;
				} 
			} 
		}
		
		return rc;
	} 

	/**
	 * Wraps the time of a looping curve into [0, clampLimit].
	 */ 
	public float clamp(float f) {
		// Only mode 1 wraps, and only once f reaches clampLimit.
		return ((f < clampLimit) || (mode != 1))
			? f : MathUtil.wrapFloat(f, 0.0f, clampLimit);
	} 
	
}
