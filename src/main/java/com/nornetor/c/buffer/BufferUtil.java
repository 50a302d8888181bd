/*
 * Static NIO buffer helpers: allocation goes through one shared BufferFactory installed by
 * setFactory, and the put and get families copy arrays into or out of typed buffers, either in one
 * bulk transfer or in strided blocks. setFactory must run before allocate, allocateElements or a
 * non-null copy, since each of them dereferences the static factory. asViewBuffer turns a
 * ByteBuffer into a short, int or float view chosen by element type.
 */
package com.nornetor.c.buffer;

import com.nornetor.packing.ArrayUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtil {

	/**
	 * Shared by every caller; null until setFactory runs, so allocating before then throws
	 * NullPointerException.
	 */
	private static BufferFactory factory;

	public static void setFactory(BufferFactory factory) {
		BufferUtil.factory = factory;
	}

	public static ByteBuffer allocate(int size, String type) {
		// Every buffer handed out is passed to the factory's track straight after allocation.
		ByteBuffer out = factory.allocate(size, type);
		factory.track(out);
		return out;
	}

	public static ByteBuffer allocateElements(int type, int count,
			String bufferType) {
		// Byte size is the element size times count, so 4-byte elements with count 10 ask for 40
		// bytes; the int product can overflow for very large counts.
		return allocate(ArrayUtils.elementSize(type) * count, bufferType);
	}

	public static void track(ByteBuffer buffer) {
		factory.release(buffer);
	}

	public static ByteBuffer copy(ByteBuffer src, String bufferType) {
		ByteBuffer out;
		// A null source gives null without touching the factory.
		if (src == null) {
			out = null;
		} else {
			// The copy gets src's capacity, but put transfers only from index 0 up to src's limit,
			// so with a limit of 6 in a capacity of 10, bytes 6 to 9 of the copy stay as
			// allocated.
			out = allocate(src.capacity(), bufferType);
			// Rewinding first makes the copy start at index 0 whatever src's position was; the
			// later rewind leaves src at 0 rather than at its limit, and neither changes the
			// limit.
			src.rewind();
			out.put(src);
			// The copy is returned at position 0, ready to be read.
			out.rewind();
			src.rewind();
		}
		return out;
	}

	public static void putBytes(ByteBuffer b, byte[] src, int offset,
			int size, int stride, int dstIndex, int count) {
		int pos;
		// Equal stride and size means the blocks are contiguous, so a single bulk put of
		// count*size bytes replaces the loop.
		if (stride == size) {
			b.position(dstIndex);
			b.put(src, offset, count * size);
		} else {
			// Strided path: the source is read contiguously in blocks of size, and each block is
			// written at dstIndex plus k*stride. With size 3, stride 4, dstIndex 0 and count 2 it
			// fills 0..2 and 4..6 and leaves 3 untouched; the position ends after the last block.
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(dstIndex);
				b.put(src, pos, size);
				pos += size;
				dstIndex += stride;
			}
		}
	}

	/**
	 * Same layout rules as putBytes, with positions, size and stride counted in shorts instead of
	 * bytes.
	 */
	public static void putShorts(ShortBuffer b, short[] src, int offset,
			int size, int stride, int dstIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(dstIndex);
			b.put(src, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(dstIndex);
				b.put(src, pos, size);
				pos += size;
				dstIndex += stride;
			}
		}
	}

	/**
	 * Same layout rules as putShorts, counted in int elements.
	 */
	public static void putInts(IntBuffer b, int[] src, int offset, int size,
			int stride, int dstIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(dstIndex);
			b.put(src, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(dstIndex);
				b.put(src, pos, size);
				pos += size;
				dstIndex += stride;
			}
		}
	}

	/**
	 * Same layout rules as putShorts, counted in float elements.
	 */
	public static void putFloats(FloatBuffer b, float[] src, int offset,
			int size, int stride, int dstIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(dstIndex);
			b.put(src, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(dstIndex);
				b.put(src, pos, size);
				pos += size;
				dstIndex += stride;
			}
		}
	}

	/**
	 * Mirror of putBytes: reads count blocks of size bytes from srcIndex, stepping by stride, and
	 * packs them contiguously into dst from offset.
	 */
	public static void getBytes(ByteBuffer b, byte[] dst, int offset,
			int size, int stride, int srcIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(srcIndex);
			b.get(dst, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(srcIndex);
				b.get(dst, pos, size);
				pos += size;
				srcIndex += stride;
			}
		}
	}

	/**
	 * Mirror of putShorts, reading strided blocks into a contiguous short array.
	 */
	public static void getShorts(ShortBuffer b, short[] dst, int offset,
			int size, int stride, int srcIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(srcIndex);
			b.get(dst, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(srcIndex);
				b.get(dst, pos, size);
				pos += size;
				srcIndex += stride;
			}
		}
	}

	/**
	 * Mirror of putInts, reading strided blocks into a contiguous int array.
	 */
	public static void getInts(IntBuffer b, int[] dst, int offset, int size,
			int stride, int srcIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(srcIndex);
			b.get(dst, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(srcIndex);
				b.get(dst, pos, size);
				pos += size;
				srcIndex += stride;
			}
		}
	}

	/**
	 * Mirror of putFloats, reading strided blocks into a contiguous float array.
	 */
	public static void getFloats(FloatBuffer b, float[] dst, int offset,
			int size, int stride, int srcIndex, int count) {
		int pos;
		if (stride == size) {
			b.position(srcIndex);
			b.get(dst, offset, count * size);
		} else {
			pos = offset;
			for (int i = 0; i < count; i++) {
				b.position(srcIndex);
				b.get(dst, pos, size);
				pos += size;
				srcIndex += stride;
			}
		}
	}

	/**
	 * A view shares src's content from src's current position and keeps its byte order; codes that
	 * match no case return src itself.
	 */
	public static Buffer asViewBuffer(ByteBuffer src, int elementType) {
		Buffer out = src;
		// type codes: 1 = short, 2 = int, 4 = float; anything else stays a byte view
		switch (ArrayUtils.typeCode(elementType)) {
		case 1:
			out = src.asShortBuffer();
			break;
		case 2:
			out = src.asIntBuffer();
			break;
		case 4:
			out = src.asFloatBuffer();
			break;
		}
		return out;
	}
}
