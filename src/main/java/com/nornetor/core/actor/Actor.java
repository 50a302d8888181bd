package com.nornetor.core.actor;

/**
 * A node shared by reference: each holder acquires it and releases it when done.
 */
public interface Actor {
	public void acquire(Object reference);

	public void release(Object reference);
}
