/*
 * Connection whose subclasses act through apply, which takes one float argument.
 */
package com.nornetor.c.q.simulation;

public abstract class Effector extends Connection {
	public abstract void apply(float fuzz);
}
