/*
 * Keeps a fixed array of Transform levels, all built once by initialize through the subclass's
 * createElement, and an index of the active level. Push, pop and reset move the index and hand
 * elements[index] to setCurrent, so current follows the active level. initialize must run before
 * any other call.
 */
package com.nornetor.c.q.matrix;

public abstract class MatrixStack {

	protected Transform current;
	private int capacity;
	private int index;
	private Transform[] elements;
	
	protected abstract Transform createElement();
	
	protected final void initialize(int limit) {
		capacity = limit;
		elements = new Transform[capacity];
		for (int o = 0; o < capacity; o++) {
			elements[o] = createElement();
		}
		setCurrent(elements[0]);
	}
	
	public final Transform getCurrent() {
		return current;
	}
	
	public void reset() {
		index = 0;
		setCurrent(elements[index]);
		current.resetIdentity();
	}
	
	protected void push() {
		++index;
		setCurrent(elements[index]);
	}
	
	public Transform pushCopy() {
		push();
		// Copies from the level just below, so the new top level starts as a duplicate of its
		// parent.
		current.applyFrom(elements[index - 1]);
		return current;
	}
	
	public void pop() {
		--index;
		setCurrent(elements[index]);
	}

	protected void setCurrent(Transform next) {
		current = next;
	}
	
}
