package com.nornetor.c.io;

import java.io.DataInput;
import java.io.DataOutput;

public interface Persistent
{
	/**
	 * readFrom must read fields in the same order writeTo wrote them.
	 */
	public void writeTo(DataOutput out);
	public void readFrom(DataInput in);
}
