/*
 * Wraps an InputStream and decodes DataInput values low byte first. Checked exceptions from the
 * source are rethrown unchanged through sneakyThrow, so no method declares them. readFloat and
 * readDouble reuse the readInt and readLong bits, and readUTF reads a two-byte length followed by
 * that many bytes.
 */
package com.nornetor.c.io;

import com.nornetor.c.text.StringUtil;
import com.nornetor.mathutil.MathUtil;

import java.io.DataInput;
import java.io.EOFException;
import java.io.InputStream;

public class LittleEndianInput extends InputStream implements DataInput
{
	private InputStream source;

	public LittleEndianInput(InputStream in)
	{
		source = in;
	}

	@Override
	public final boolean readBoolean()
	{
		return (read() != 0);
	}

	@Override
	public final byte readByte()
	{
		try {
			return (byte)source.read();
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final char readChar()
	{
		try {
			byte b1 = (byte)source.read();
			byte b2 = (byte)source.read();
			// Example: the bytes 0x41 0x00 give 'A'.
			return (char)((b1 & 0xFF) | (b2 << 8));
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final void readFully(byte[] b)
	{
		readFully(b, 0, b.length);
	}

	@Override
	public final void readFully(byte[] b, int off, int len)
	{
		try {
			int count = 0;
			while (count < len) {
				int n = source.read(b, off + count, len - count);
				// Loops until len bytes have arrived, because one source read may return fewer;
				// end of stream throws EOFException.
				if (n < 0) throw new EOFException();
				count += n; }
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final short readShort()
	{
		try {
			short b1 = (short)source.read();
			short b2 = (short)source.read();
			// Example: the bytes 0x34 0x12 give 0x1234.
			return (short)(b1 | (b2 << 8));
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final int readUnsignedByte()
	{
		try {
			return source.read();
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final int readUnsignedShort()
	{
		try {
			short b1 = (short)source.read();
			short b2 = (short)source.read();
			// Example: the bytes 0x34 0x12 give 4660 (0x1234).
			return b1 | (b2 << 8);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final int skipBytes(int n)
	{
		try {
			return (int) source.skip((long)n);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final int readInt()
	{
		try {
			int b1 = source.read() & 0xFF;
			int b2 = source.read() & 0xFF;
			int b3 = source.read() & 0xFF;
			int b4 = source.read() & 0xFF;
			// Each byte is masked to 0..255 before shifting; e.g. 01 00 00 00 gives 1, and FF FF
			// FF FF gives -1.
			return b1 | (b2 << 8) | (b3 << 16) | (b4 << 24);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final long readLong()
	{
		try {
			int b1 = source.read();
			int b2 = source.read();
			int b3 = source.read();
			int b4 = source.read();
			int b5 = source.read();
			int b6 = source.read();
			int b7 = source.read();
			int b8 = source.read();
			// Example: 01 followed by seven 00 bytes gives 1.
			return b1 | ((long)b2 << 8) | ((long)b3 << 16) | ((long)b4 << 24) | ((long)b5 << 32) | ((long)b6 << 40) | ((long)b7 << 48) | ((long)b8 << 56);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}

	@Override
	public final float readFloat()
	{
		// Converts the four bytes read by readInt into float bits with MathUtil.intBitsToFloat.
		return MathUtil.intBitsToFloat(readInt());
	}

	@Override
	public final double readDouble()
	{
		return MathUtil.longBitsToDouble(readLong());
	}

	@Override
	public String readLine()
	{
		return StringUtil.readLine(this);
	}

	@Override
	public final String readUTF()
	{
		try {
			// Example: 03 00 followed by the bytes of "abc" decodes to "abc" as UTF-8.
			int utflen = readUnsignedShort();
			byte[] bytearr = new byte[utflen];
			readFully(bytearr);
			return new String(bytearr, "UTF-8");
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final int read()
	{
		try {
			return source.read();
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final int read(byte[] buffer)
	{
		try {
			return source.read(buffer, 0, buffer.length);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final int read(byte[] buffer, int start, int length)
	{
		try {
			return source.read(buffer, start, length);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final int available()
	{
		try {
			return source.available();
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final long skip(long n)
	{
		try {
			return source.skip(n);
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	@Override
	public final void close()
	{
		try {
			source.close();
		} catch(Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Rethrows any throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T
	{
		// The cast to T is erased, so the original exception propagates as it is; callers write
		// "throw sneakyThrow(ex)" only so the compiler sees the method end.
		throw (T) ex;
	}
}
