package com.nornetor.render.node;

import com.nornetor.c.element.RefCountedElement;
import com.nornetor.packing.ArrayUtils;

/**
 * Index data of a primitive: count entries of components elements each, in format. A platform
 * subclass keeps the data where the device reads it.
 */
public abstract class IndexBuffer extends RefCountedElement {
	protected short format;
	protected short components;
	protected int count;
	protected short version;

	protected IndexBuffer(final RenderContext context, final int typeId) {
		super(context, typeId);
	}

	protected IndexBuffer(final IndexBuffer src) {
		super(src);
		format = src.format;
		components = src.components;
		count = src.count;
	}

	public final RenderDevice getHost() {
		return ((RenderContext) owner).device;
	}

	/**
	 * Sets the layout and allocates the storage for it.
	 */
	protected void initialize(final int resourceType, final int dataType, final int count, final int flags) {
		addFlags(flags);
		allocate(resourceType, dataType, count);
	}

	protected void allocate(final int resourceType, final int dataType, final int count) {
		format = (short) resourceType;
		components = (short) dataType;
		this.count = count;
		++version;
	}

	/**
	 * Frees the storage; runs when the buffer is disposed.
	 */
	protected void destroy() {
		count = 0;
	}

	@Override
	protected void onDispose() {
		super.onDispose();
		destroy();
	}

	/**
	 * Number of index entries.
	 */
	public final int getCount() {
		return count * components;
	}

	public final int getElementSize() {
		return ArrayUtils.elementSize(format);
	}

	public abstract void setBytes(int offset, byte[] src, int dataOffset, int count);

	public abstract void setShorts(int offset, short[] src, int dataOffset, int count);

	public abstract void setInts(int offset, int[] src, int dataOffset, int count);

	public abstract void getBytes(byte[] dst, int dataOffset, int count);

	public abstract void getShorts(short[] dst, int dataOffset, int count);

	public abstract void getInts(int[] dst, int dataOffset, int count);
}
