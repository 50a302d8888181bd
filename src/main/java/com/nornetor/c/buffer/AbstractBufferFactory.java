/*
 * Base BufferFactory whose allocate returns a new direct ByteBuffer of the requested size whatever
 * the type string, while release and dispose do nothing and track is left to subclasses.
 */
package com.nornetor.c.buffer;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.Disposable;

import java.nio.ByteBuffer;

public abstract class AbstractBufferFactory implements BufferFactory, Disposable {

	private ObjectArray buffers = new ObjectArray(256),
			pending = (ObjectArray) buffers.copy();

	public void dispose() {
	}

	public ByteBuffer allocate(int size, String type) {
		return ByteBuffer.allocateDirect(size);
	}

	public void release(ByteBuffer buffer) {
	}
}
