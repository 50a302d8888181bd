/*
 * A matrix stack whose levels are Matrix4 objects, built only when the limit is positive.
 */
package com.nornetor.c.q.matrix;

public class ObjectStack extends FixedStack {

	public ObjectStack(int limit) {
		if (limit > 0) {
			initialize(limit);
		}
	}
	
	protected Transform createElement() {
		return new Matrix4();
	}

}
