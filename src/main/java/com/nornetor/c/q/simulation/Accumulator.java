/*
 * Abstract connection that exposes an indexed run of float values; total adds valueAt for each
 * index below count(), and gives 0 when count() is zero.
 */
package com.nornetor.c.q.simulation;

import com.nornetor.math.vector.Vector3;

public abstract class Accumulator extends Connection {
	public abstract int count();
	public abstract float valueAt(int index);

	public final float total() {
		int count = count();
		float sum = 0;
		
		for (int i = 0; i < count; i++)
			sum += valueAt(i);
		
		return sum;
	}
	
	public abstract void accumulate(Vector3 dest);
	public abstract void accumulateAt(Vector3 dest, int index);
}
