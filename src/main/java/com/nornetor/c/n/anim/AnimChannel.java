package com.nornetor.c.n.anim;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Element;

/**
 * Base class to map sampler paramId's to AnimCurves.
 */
public class AnimChannel extends Element {
	/**
	 * Shared by all channels: findSegment writes it and sample reads it straight after its own
	 * updateIndex, so nothing may run in between.
	 */
	private static final boolean[] flags7 = new boolean[1];
	
	protected float[] values;	/// if !null, data to be supplied to owner  
	protected AnimParams params;
	protected AnimKeyframes curve;
	protected int index = -1;
	protected int type = -1;
	
	/** Sample time of last evaluation. */  
	private int cachedMax = Integer.MIN_VALUE;
	
	private int cachedMin = Integer.MAX_VALUE;
 
	
	public AnimChannel() {
		super(202);
	}
	
	public void setCurve(AnimKeyframes curve) {
		this.curve = curve;
	}  
	
	public final AnimKeyframes getCurve() {
		return curve;
	}
	
	
	public void startLoad(AnimParams params) {
		this.params = params;
	} 
	
	public final AnimParams getParams() {
		return params;
	}
	
	/**
	 * @param type Channel type code.
	 */
	public void setType(int type) {
		this.type = type;
	} 
	
	/**
	 * Update our cached evaluation of the curve for a given time,
	 * including the params offset and range filtering.
	 * @param time Sampler time
	 * @return Number of ticks this is good for
	 */
	public int sample(int time) {
		// Without params or a curve the channel never expires and its values stay as they are.
		int rate = Integer.MAX_VALUE;
	 
		if ((params != null) && (curve != null)) {
		
			// check if we're not supposed to be evaluating
			rate = params.outOfRange(time);
			// A nonzero result means before start (ticks to wait) or after end (MAX_VALUE); values
			// stay unchanged.
			if (rate == 0) {
				
				// re-evaluate unless this time was already sampled
				if ((time != cachedMax) || params.hasFlag(2)
					|| curve.hasFlag(2))
				{
					
					float f = params.valueAt(time);
					f = curve.clamp(f); 
					 
					updateIndex(f);
					
					cachedMax = time;
					 
					// a non-looping curve resting on its last key won't change again
					if ((curve.mode != 1) 
						&& (flags7[0]) && (index == curve.lastIndex))
					{ 
						// cachedMin is only ever MAX_VALUE, so a curve resting on its last key
						// reports it can be reused indefinitely.
						rate = cachedMin; 
					}
				}
			}
		}
		
		return rate;
	}
	
	
	/**
	 * Samples every channel at the given time.
	 * @return the smallest result, at most limit.
	 */
	public static int combineMin(int time, int limit, ObjectArray channels) {
		
		int n = channels.size();
		
		int i, rate = limit;
		
		for (i = 0; i < n; i++) {
			AnimChannel channel = (AnimChannel) channels.get(i);
			
			// Every channel is sampled even after a smaller value is found, since sampling also
			// updates its values.
			int value = channel.sample(time);
			
			if (value < rate) {
				rate = value;
			}
		}
		
		return rate;
	}
	
	/**
	 * @param f Curve time.
	 */
	protected void updateIndex(float f) {
		index = curve.findSegment(f, flags7);
	}
	
}
