/*
 * Holds the two rigid bodies a connection joins; setPair replaces both together.
 */
package com.nornetor.c.q.simulation;

public class Connection {
	protected RigidBody first, second;
	
	public void setPair(RigidBody first, RigidBody second) {
		this.first = first;
		this.second = second;
	}

	public final RigidBody getFirst() { return first; }
	public final RigidBody getSecond() { return second; }
}
