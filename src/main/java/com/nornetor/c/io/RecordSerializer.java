/*
 * Callback used by RecordIo: writeRecord is called once before the end marker, and readRecord once
 * for each type tag read.
 */
package com.nornetor.c.io;

import java.io.DataInput;
import java.io.DataOutput;

public interface RecordSerializer
{
	public void writeRecord(DataOutput out);
	
	public void readRecord(DataInput in, int type);
}
