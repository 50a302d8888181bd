/*
 * Stores byte arrays in an IndexedStore, where an element's size is its byte length and its
 * serialised form is the raw bytes.
 */
package com.nornetor.packing;

import com.nornetor.c.io.HashtableIo;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Indexed store of byte arrays.
 */
public class ByteArrayStore extends IndexedStore
{
	public ByteArrayStore()
	{
		super();
	}

	public ByteArrayStore( byte[] data )
	{
		super(data);
	}


	public int addBytes( byte[] newVal )
	{
		return add(newVal);
	}

	public byte[] getBytes( int nIndex )
	{
		return (byte[])get(nIndex);
	}

	public int lengthOf( int nIndex )
	{
		byte[] buf = getBytes(nIndex);
		// A null slot, which fromBytes stores for a zero length, counts as length 0.
		return buf == null ? 0 : buf.length;
	}


	public int elementSize( int index )
	{
		return lengthOf(index);
	}
	protected void writeElement( int nIndex, DataOutputStream dos )
	{
		try
		{
			dos.write(getBytes(nIndex));
		}
		catch ( Throwable t )
		{
			// The return type lets the call follow throw. The call never returns, so checked
			// exceptions such as IOException pass out undeclared.
			throw rethrowUnchecked(t);
		}
	}

	protected Object readElement( DataInputStream dis, int nLen )
	{
		byte[] val = new byte[nLen];
		HashtableIo.readFully(dis, val, nLen);
		return val;
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
