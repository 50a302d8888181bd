/*
 * writeRecords calls the serializer once and then writes a short -1 end marker. readRecords reads
 * short type tags until it meets -1, passing each tag to readRecord. Checked I/O errors are
 * rethrown undeclared.
 */
package com.nornetor.c.io;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class RecordIo
{
	public static void writeRecords(RecordSerializer records, DataOutput out)
	{
		try {
			records.writeRecord(out);
			out.writeShort(-1);
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	public static void readRecords(RecordSerializer records, DataInput in)
	{
		try {
			short type;
			// A record type of -1 can never be read as a record, since it ends the loop.
			while ((type = in.readShort()) != -1) {
				records.readRecord(in, type); }
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}
	
	public static void writeShortValue(DataOutput out, int value)
	{
		try {
			out.writeShort(value);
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
