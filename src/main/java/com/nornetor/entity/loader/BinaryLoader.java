package com.nornetor.entity.loader;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

/**
 * Abstract loader implementation which supports binary data.
 */
public abstract class BinaryLoader extends AbstractLoader {

	/**
	 * Create an instance.
	 *
	 * @param registry Handler for resources used by this loader
	 * @param typeId Type id handled by this loader
	 * @param names   File names to be loaded by this loader for the specified type.
	 * @param allocator Object used to allocate buffers
	 */
	public BinaryLoader(final ResourceBank registry, final int typeId,
						final String[] names, final ArrayFactory allocator) {
		super(registry, typeId, names, allocator);
	}
	
	/**
	 * Read the objects from an input stream
	 *
	 * @param stream
	 * @param result Array receiving the loaded objects
	 */
	protected abstract void readFrom(final InputStream stream, final ObjectArray result);


	/**
	 * Load the supplied binary data into an array
	 *
	 * @param data
	 * @param offset
	 * @param buffer
	 * @return
	 */
	@Override
	@SneakyThrows
	protected final int loadInto(byte[] data, int offset, final ObjectArray buffer) {

		InputStream stream = null;

		try {
			// The stream covers every byte from offset to the end of data. The length passed to
			// decodeObject plays no part here.
			stream = new ByteArrayInputStream(data, offset, data.length - offset);
			readFrom(stream, buffer);

		} finally {

			if (stream != null) {
				// SneakyThrows lets an IOException from readFrom propagate without being declared.
				stream.close();
			}
		}

		// Counts everything in the buffer, including anything already present before this call.
		return buffer.size();
	}


	/**
	 * Write the supplied object to a stream
	 *
	 * @param stream
	 * @param codecId
	 * @param o
	 */
	protected void writeTo(OutputStream stream, int codecId, final Object o) {

	}

	/**
	 * Encode to a binary object
	 *
	 * @param codecId
	 * @param object
	 * @return
	 */
	@Override
	@SneakyThrows
	protected final byte[] encodeBody(int codecId, final Object object) {

		byte[] result = null;
		ByteArrayOutputStream stream = null;
		try {
			stream = new ByteArrayOutputStream();
			writeTo(stream, codecId, object);
			// An empty output gives null rather than an empty array, so callers of encode must
			// handle null.
			if (stream.size() > 0) {
				result = stream.toByteArray();
			}
		} finally {

			if (stream != null) {
				stream.close();
			}
		}
		return result;
	}

}
