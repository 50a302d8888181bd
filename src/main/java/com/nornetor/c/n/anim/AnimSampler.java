package com.nornetor.c.n.anim;

/**
 * Interface implied by anything that samples curves.
 */
public interface AnimSampler {

	/**
	 * Receives sampled values for a parameter.
	 * @param type Code representing the parameter
	 * @param values Sampled values
	 * @return true if the type was handled
	 */
	public boolean readFloats(int type, float[] values);
	
	/**
	 * Updates for the given time.
	 * @param time Scheduler-supplied frame index
	 * @return how many ticks the result stays valid
	 */
	public int lookup(int time);
}
