package com.nornetor.c.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utilities for reading/writing Hashtable objects and their
 * stored values to or from a stream.
 */
public abstract class HashtableIo
{
	/**
	 * Reads a number of bytes from the specified stream and places them
	 * into the buffer at the specified offset.
	 */
	public static void readFully(InputStream in, byte[] buffer, int offset, int count)
	{
		// Stops early at end of stream and leaves the rest of the range untouched. A zero-length
		// read is retried.
		try {
			int received = 0;
			int n;
			do {
				n = in.read(buffer, offset + received, count - received);
				if (n > 0) {
					received += n; }
				} while ((received < count) && (n >= 0));
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Reads a number of bytes from the specified stream and places them
	 * into the buffer.
	 */
	public static void readFully(InputStream in, byte[] buffer, int length)
	{
		readFully(in, buffer, 0, length);
	}
	
	/**
	 * Reads the entire stream, appending all read bytes to an array.
	 */
	public static byte[] readAll(InputStream in)
	{
		byte[] all = new byte[16384];
		// Starts empty, so an empty stream yields a zero-length array. Each chunk copies the bytes
		// gathered so far into a larger array.
		byte[] result = new byte[0];
		int n = 0;
		while (n != -1) {
			n = -1;
			try {
				try {
					n = in.read(all);
				} catch (IOException ioEx) { throw sneakyThrow(ioEx); }
				if (n > 0) {
					byte[] extracted = new byte[result.length + n];
					if (result.length > 0) {
						System.arraycopy(result, 0, extracted, 0, result.length); }
					System.arraycopy(all, 0, extracted, result.length, n);
					result = extracted;
				}
			} catch (Exception ex) {
				result = null;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Writes the entire hashtable to an output stream.
	 */
	public static void writeHashtable(DataOutput out, Hashtable table)
	{
		// Each entry is written value first, then key. Keys must be Strings.
		try {
			Enumeration keys = table.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				Object value = table.get(key);
				writeValue(out, value);
				out.writeUTF(key);
				}
			// readValue treats this byte as an unknown type, which ends readHashtable.
			out.writeByte(0xFF);
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Reads entries from an input stream into the hashtable.
	 */
	public static void readHashtable(DataInput in, Hashtable table)
	{
		try {
			Object value;
			// readValue returns null for the 0xFF end marker or any unknown type code, and that
			// ends the loop.
			while ((value = readValue(in)) != null) {
				String key = in.readUTF();
				table.put(key, value);
				}
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Writes a single value to the stream.
	 */
	public static void writeValue(DataOutput out, Object value)
	{
		// Type codes 0 to 7 must match the switch in readValue.
		try {
			if (value instanceof Byte) {
				out.writeByte(0);
				out.writeByte(((Byte)value).byteValue()); }
			else if (value instanceof Short) {
				out.writeByte(1);
				out.writeShort(((Short)value).shortValue()); }
			else if (value instanceof Integer) {
				out.writeByte(2);
				out.writeInt(((Integer)value).intValue()); }
			else if (value instanceof Long) {
				out.writeByte(3);
				out.writeLong(((Long)value).longValue()); }
			else if (value instanceof Float) {
				out.writeByte(4);
				out.writeFloat(((Float)value).floatValue()); }
			else if (value instanceof Double) {
				out.writeByte(5);
				out.writeDouble(((Double)value).doubleValue()); }
			else if (value instanceof Boolean) {
				out.writeByte(6);
				out.writeBoolean(((Boolean)value).booleanValue()); }
			else if (value instanceof String) {
				out.writeByte(7);
				out.writeUTF((String)value); }
			else {
				throw new IllegalArgumentException("Unsupported value type"); }
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Reads a single value from the specified input stream.
	 */
	public static Object readValue(DataInput in)
	{
		try {
			Object value = null;
			// Masking makes the code unsigned, so the end marker reads as 255 and yields null.
			switch (in.readByte() & 0xFF) {
				case 0 : value = new Byte(in.readByte()); break;
				case 1 : value = new Short(in.readShort()); break;
				case 2 : value = new Integer(in.readInt()); break;
				case 3 : value = new Long(in.readLong()); break;
				case 4 : value = new Float(in.readFloat()); break;
				case 5 : value = new Double(in.readDouble()); break;
				case 6 : value = new Boolean(in.readBoolean()); break;
				case 7 : value = in.readUTF(); break;
				}
			return value;
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	/**
	 * Rethrows any throwable unchanged without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T
	{
		throw (T) ex;
	}
}
