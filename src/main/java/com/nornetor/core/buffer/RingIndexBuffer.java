package com.nornetor.core.buffer;

/**
 * A queue of slot indices: push takes a free slot and appends it as the newest entry, poll
 * removes the oldest and frees its slot. Callers keep their data in arrays indexed by the slots,
 * so a slot stays valid while its entry is queued. When full, a bounded buffer refuses a push; an
 * unbounded one drops the oldest entry and reuses its slot.
 */
public class RingIndexBuffer {
	private int[] ring;
	private int head;
	private int count;
	private int[] free;
	private int freeCount;
	private boolean bounded = true;

	public RingIndexBuffer(final int capacity) {
		ring = new int[capacity];
		free = new int[capacity];
		clear();
	}

	public final int capacity() {
		return ring.length;
	}

	public final int size() {
		return count;
	}

	public final void setBounded(final boolean bounded) {
		this.bounded = bounded;
	}

	/**
	 * Empties the queue; every slot is free again, slot 0 first.
	 */
	public final void clear() {
		head = 0;
		count = 0;
		freeCount = ring.length;
		for (int i = 0; i < freeCount; i++) {
			free[i] = freeCount - 1 - i;
		}
	}

	/**
	 * Appends a new entry and returns its slot, or -1 when full and bounded.
	 */
	public final int push() {
		final int capacity = ring.length;
		int slot;
		if (count == capacity) {
			if (bounded || capacity == 0) {
				return -1;
			}
			slot = ring[head];
			head = (head + 1) % capacity;
			count--;
		} else {
			slot = free[--freeCount];
		}
		ring[(head + count) % capacity] = slot;
		count++;
		return slot;
	}

	/**
	 * Removes the oldest entry and returns its slot, or -1 when empty.
	 */
	public final int poll() {
		if (count == 0) {
			return -1;
		}
		final int slot = ring[head];
		head = (head + 1) % ring.length;
		count--;
		free[freeCount++] = slot;
		return slot;
	}

	/**
	 * Slot of the entry age steps older than the newest (age 0), or -1 outside the queue.
	 */
	public final int indexAt(final int age) {
		if (age < 0 || age >= count) {
			return -1;
		}
		return ring[(head + count - 1 - age) % ring.length];
	}

	/**
	 * Enlarges the buffer to newCapacity; queued entries keep their slots and the slots from
	 * oldCapacity up become free.
	 */
	public final void grow(final int newCapacity, final int oldCapacity) {
		final int[] newRing = new int[newCapacity];
		for (int i = 0; i < count; i++) {
			newRing[i] = ring[(head + i) % ring.length];
		}
		final int[] newFree = new int[newCapacity];
		int n = 0;
		for (int slot = newCapacity - 1; slot >= oldCapacity; slot--) {
			newFree[n++] = slot;
		}
		for (int i = 0; i < freeCount; i++) {
			newFree[n++] = free[i];
		}
		ring = newRing;
		free = newFree;
		freeCount = n;
		head = 0;
	}
}
