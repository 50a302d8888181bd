package com.nornetor.c.element;

import com.nornetor.core.ref.RefCounted;

/**
 * An element that counts its references. Flag 16 is set on creation; while it is set, the 
 * element disposes itself when the count drops back to zero.
 */
public abstract class RefCountedElement extends Element implements RefCounted {

	/**
	 * The count is held as a short.
	 */
	private short refCount;

	protected RefCountedElement(ElementBase owner, int column, int row) {
		super(owner, column, row);
		// With flag 16 set, release() disposes the element once the count falls to zero.
		addFlags(16);
	}

	protected RefCountedElement(ElementBase owner, int column) {
		this(owner, column, 0);
	}

	/**
	 * The copy starts with no references.
	 * 
	 * @param source
	 */
	protected RefCountedElement(RefCountedElement source) {
		super(source);
		// Copies start at zero, so release() on a fresh copy takes the count to -1 without
		// disposing.
		refCount = 0;
	}

	@Override
	public int addRef() {
		return ++refCount;
	}

	@Override
	public int release() {
		refCount--;
		// Disposes only on reaching exactly zero, and only while flag 16 is still set; clearing it
		// keeps the element alive.
		if (refCount == 0 && hasAnyFlag(16)) {
			dispose();
		}
		return refCount;
	}

	public final int getRefCount() {
		return refCount;
	}
}
