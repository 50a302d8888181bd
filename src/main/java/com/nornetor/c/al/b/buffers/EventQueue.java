/*
 * Keeps a ring of eight pooled FloatEvent entries and hands them to the InputManager sink, plus
 * per-index reference counts that call the setCount hook when a count changes between zero and
 * non-zero. enqueue fills the entry at writeIndex and offers it to the sink. activate and
 * deactivate replay setCount for every index whose count is positive, so subclasses only need to
 * override setCount.
 */
package com.nornetor.c.al.b.buffers;

import com.nornetor.input.event.InputManager;
import com.nornetor.core.util.Disposable;

public abstract class EventQueue implements Disposable {
	private int writeIndex;
	/**
	 * All eight entries are allocated up front in the constructor and reused, so enqueue never
	 * allocates an event.
	 */
	private FloatEvent[] pool = new FloatEvent[8];
	protected final int[] counts = new int[1];
	protected final InputManager sink;
	
	public EventQueue (InputManager sink) {
		this.sink = sink;
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new FloatEvent();
		}
	}
	
	@Override
	public void dispose () {
	}

	public void activate () {
		setAll(true);
	}

	public void deactivate () {
		setAll(false);
	}
	
	public final void updateCount (int index, boolean direction) {
		if (direction) {
			// The post-increment compares the old value, so only the 0-to-1 step calls
			// setCount(index, true); going from 1 to 2 calls nothing.
			if (counts[index]++ == 0) {
				setCount(index, true);
			}
		} else if (--counts[index] == 0) {
			setCount(index, false);
		}
	}

	protected void setCount (int index, boolean mode) {
	}
	
	private void setAll (boolean mode) {
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0) {
				setCount(i, mode);
			}
		}
	}
	
	public void setIndex (int index) {
	}

	protected final void enqueue (int face, long timestamp, float[] params) {
		FloatEvent entry = pool[writeIndex];
		// A non-dirty entry is skipped, so the event is dropped and writeIndex stays where it is.
		if (entry.dirty) {
			entry.id = 8192;
			entry.timestamp = timestamp;
			entry.index = face;
			int length = params.length;
			// The values array is reused when it is long enough, so it can be longer than params;
			// only the first params.length slots are current.
			if (entry.values == null || entry.values.length < length) {
				entry.values = new float[length];
			}
			System.arraycopy(params, 0, entry.values, 0, length);
			// the ring advances only when the event was accepted
			if (sink.offer(entry)) {
				if (++writeIndex == pool.length) {
					writeIndex = 0;
				}
			}
		}
	}
}
