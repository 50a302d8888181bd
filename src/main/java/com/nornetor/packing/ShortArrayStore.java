/*
 * Stores short arrays in an IndexedStore, serialised as two bytes per value with the high byte
 * first, as DataOutputStream writes them. The implicit constructor uses IndexedStore's no-argument
 * one.
 */
package com.nornetor.packing;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ShortArrayStore extends IndexedStore
{
	public int addShorts( short[] newVal )
	{
		return add(newVal);
	}

	public short[] getShorts( int nIndex )
	{
		return (short[])get(nIndex);
	}

	public int lengthOf( int nIndex )
	{
		short[] buf = getShorts(nIndex);
		return buf == null ? 0 : buf.length;
	}


	public int elementSize( int index )
	{
		// IndexedStore writes this as the length prefix, so 3 shorts give 6 bytes.
		return lengthOf(index)*2;
	}
	protected void writeElement( int nIndex, DataOutputStream dos )
	{
		try
		{
			short[] val = getShorts(nIndex);
			for ( short element : val )
			{
				dos.writeShort( element );
			}
		}
		catch ( Throwable t )
		{
			throw rethrowUnchecked(t);
		}
	}

	protected Object readElement( DataInputStream dis, int nLen )
	{
		try
		{
			// nLen is the byte length from the prefix, halved to get the count: 6 gives 3 shorts.
			short[] vars = new short[nLen/2];
			for ( int i=0; i<vars.length; ++i )
			{
				vars[i] = dis.readShort();
			}
			return vars;
		}
		catch ( Throwable t )
		{
			// An IOException thrown here reaches fromBytes's IOException handler, which resets the
			// store to empty.
			throw rethrowUnchecked(t);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable thrown ) throws T
	{
		throw (T) thrown;
	}
}
