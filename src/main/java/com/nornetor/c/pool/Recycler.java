package com.nornetor.c.pool;

/**
 * A tiny listener that just allows you to reset any pool data, 
 * and prepare for disposal.
 */
public interface Recycler {

	/**
	 * Clear up pooled, before re-issue or disposal,
	 * 
	 * @param pooled The object to be recycled
	 */
	public void recycle(PooledObject pooled);
}
