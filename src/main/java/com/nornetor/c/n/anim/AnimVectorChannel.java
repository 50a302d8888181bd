/*
 * Channel whose values buffer is sized to the curve's stride in setCurve; each updateIndex finds
 * the segment, then interpolates that row into values.
 */
package com.nornetor.c.n.anim;

/**
 * Channel that interpolates a row of values from an AnimCurve.
 */
public class AnimVectorChannel extends AnimChannel {
 
	@Override
	public void setCurve(AnimKeyframes curve) {
		super.setCurve(curve);

		if (curve == null) {
			values = null;
		} else {
			int n = ((AnimCurve) this.curve).stride;
			
			if ((values == null) || (values.length != n)) {
				values = new float[n];
			}
		}
	}
	
	@Override
	protected void updateIndex(float f) {
		super.updateIndex(f);
		((AnimCurve) curve).sampleAt(index, f, values); 
	}
}
