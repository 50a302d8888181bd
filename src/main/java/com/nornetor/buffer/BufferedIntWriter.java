package com.nornetor.buffer;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;

/**
 * Class which buffers integer values written to a data sink and reads
 * values back from it. Class accommodates a sentinel value or end of file (EOF) value.
 */
public class BufferedIntWriter {

	/** Buffer used to read or write a single value */
	private final int[] oneSlot = new int[1];


	/** Accessor for information which is being read/written */
	private final IntArrayAccessor sink;

	/** The data sink external ID or handle */
	private final int sinkId;

	/** The sentinel value terminating this data array. */
	private final int sentinel;

	/**
	 * The pending contents of this writer, must be flushed to be transferred
	 * to the actual data sink.
	 */
	private int[] pending = new int[32];

	/**
	 * The number of pending values to be transferred from this writer.
	 */
	private int count;

	/**
	 * Create a wrapper for data stored in an accessor
	 *
	 * @param sink Data container managed by this writer
	 * @param sinkId Identifier for the data source
	 * @param sentinel Sentinel indicating end of file EOF
	 */
	public BufferedIntWriter(final IntArrayAccessor sink, final int sinkId, final int sentinel) {

		this.sink = sink;
		this.sinkId = sinkId;
		this.sentinel = sentinel;
	}

	/**
	 * Read a single value from the data sink.

	 * @return The value read
	 */
	public final int acquireId() {
		return readValue();
	}

	public final int readValue() {
		// oneSlot belongs to this instance, so the value must be taken before the
		// next read on this instance.
		sink.readInts(sinkId, oneSlot, 0, 1);
		return oneSlot[0];
	}


	/**
	 *
	 * Transfer a single value of data, if a destination is supplied
	 *
	 * @param intoThis
	 * @param input
	 * @return Whether or not the value transferred was not the sentinel value.
	 */
	public boolean transfer(final IntValue intoThis, final boolean input) {

		// read or write a single value
		boolean result = true;
		if(input) {

			// read the value from the data sink
			final int value = this.readValue();

			// store the value in the target
			intoThis.setValue(value);

			// The sentinel itself is still stored in the target; false only signals the end of
			// data.
			if(value == this.sentinel) {
				result = false;
			}

		} else {

			// buffer the value for the data sink
			this.push(intoThis.getValue());

			// reset the target value to the sentinel
			intoThis.setValue(this.sentinel);
		}

		// Writes always return true, and after a write the target holds the sentinel.
		return result;
	}


	/**
	 * Process all the supplied buffers.
	 *
	 * @param instances
	 * @param input
	 */
	public void transferAll(final ObjectArray instances, final boolean input) {

		int i = 0, total = instances.size();
		for(; i < total; i++) {
			// The return value of transfer is ignored, so every element is processed even past a
			// sentinel. Every element must be an IntValue.
			transfer((IntValue)instances.get(i), input);
		}
	}


	/**
	 * Transfer and buffer a single integer value as part of the writing to the
	 * sink. Must be flushed using {@link #flush()} .
	 *
	 * @param value
	 */
	public void push(int value) {

		synchronized(this) {

			// ensure there is enough capacity
			if(count == pending.length) {
				// Capacity doubles when full, for example 32 to 64 to 128.
				pending = ArrayUtil.copyInto(pending, new int[pending.length * 2]);
			}

			// push the pending value
			pending[count++] = value;
		}
	}

	/**
	 * Flush the buffered values to the data sink
	 */
	public void flush() {

		synchronized(this) {

			// Nothing reaches the sink until this call. The count is reset only after writeInts
			// returns, so if it throws the values stay pending.
			sink.writeInts(sinkId, pending, 0, count);
			count = 0;
		}
	}

	/**
	 * Flush the buffered values to the data sink, if there are any pending values.
	 */
	public void flushIfNeeded() {

		// Skips the writeInts call when there is nothing to send.
		if(count > 0) {
			this.flush();
		}
	}
}
