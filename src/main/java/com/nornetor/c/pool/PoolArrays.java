package com.nornetor.c.pool;

/**
 * Release everything in a pooled object array.
 */
public class PoolArrays {

	/**
	 * Call pooledObject.reset() on all non-null items, and empty out the array.
	 * 
	 * @param objects
	 */
	public static void releaseAll(PooledObject[] objects) {
    	for (int n = 0;  n < objects.length;  ++n) {
    		PooledObject it = objects[n];
    		// Empty slots are skipped; each item is reset before its slot is nulled.
    		if (it != null) {
    			it.reset();
    			objects[n] = null;
    		}
    	}
	}
}
