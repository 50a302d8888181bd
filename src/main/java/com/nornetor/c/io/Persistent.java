/*
 * Contract for objects that save their state to a DataOutput and restore it from a DataInput, with
 * IOException declared on both.
 */
package com.nornetor.c.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Persistent
{
	public void writeTo(DataOutput out) throws IOException;
	public void readFrom(DataInput in) throws IOException;
}
