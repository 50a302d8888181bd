/*
 * Keeps objects in an append-only list, where each add returns the new index, and serialises the
 * list to bytes and back. Subclasses supply each element's size, writing and reading. toBytes asks
 * elementSize for every index to build the header and length prefixes, then calls writeElement for
 * the payload. fromBytes hands each length to readElement. The layout is an int count, one int
 * offset per element, then for each element an int length followed by its bytes.
 */
package com.nornetor.packing;

import com.nornetor.array.ObjectArray;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class IndexedStore
{
	private ObjectArray store;

	public IndexedStore()
	{
		this(4);
	}

	public IndexedStore( int size )
	{
		store = new ObjectArray(size,size);
	}

	public IndexedStore( byte[] data )
	{
		fromBytes(data);
	}

	public int size()
	{
		return store.size();
	}

	public int add( Object newVal )
	{
		store.add(newVal);
		// The index is the append position.
		return store.size() - 1;
	}

	public Object get( int nIndex )
	{
		return store.get(nIndex);
	}

    protected int headerSize()
    {
    	// Four bytes for the count plus four per offset, so 3 elements give 16.
    	return (1 + size())*4;
    }

	public abstract int elementSize( int index );

	protected abstract void writeElement( int nIndex, DataOutputStream dos );

	protected abstract Object readElement( DataInputStream dis, int nLen );


	public byte[] toBytes()
	{
		// count, index offsets, then each element as length followed by value
		int nSize = size();
    	int curOffset = headerSize();
    	int[] arrOffset = new int[nSize];
    	for ( int i=0; i<nSize; ++i )
    	{
    		arrOffset[i] = curOffset;
    		// Each element takes its size plus a 4-byte length prefix: sizes 3 and 0 give offsets
    		// 12 and 19 and a 23-byte total.
    		curOffset += elementSize(i) + 4;
    	}

		byte[] ret = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(baos);

			ds.writeInt(nSize);
        	for ( int i=0; i<nSize; ++i )
        	{
        		ds.writeInt(arrOffset[i]);
        	}
        	for ( int i=0; i<nSize; ++i )
        	{
        		int len = elementSize(i);
        		ds.writeInt( len );
        		// writeElement is called only for nonzero lengths, so subclasses never receive a
        		// null or empty element there.
        		if ( len > 0 )
        		{
        			this.writeElement( i, ds );
        		}
        	}

			ret = baos.toByteArray();

			ds.close();
			baos.close();
		}
		catch ( IOException e )
		{
			// Any IOException, including one rethrown from writeElement, leaves ret null, and null
			// is returned.
			e.toString();
		}
		return ret;
	}

	public void fromBytes( byte[] data )
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(bais);


			int nSize = ds.readInt();
			int[] arrOffset = new int[nSize];
			store = new ObjectArray( nSize, nSize );
        	for ( int i=0; i<nSize; ++i )
        	{
        		arrOffset[i] = ds.readInt();
        	}
        	// Elements are read in sequence after the offset table. A zero length is stored as
        	// null, so an empty array comes back as null.
        	for ( int i=0; i<nSize; ++i )
        	{
				int len = ds.readInt();
				if ( len == 0 )
				{
					add(null);
				}
				else
				{
					add(
	        			readElement( ds, len ));
				}
        	}
	    	ds.close();
	    	bais.close();
	    }
	    catch ( IOException e )
	    {
    		// Malformed data reads as an empty store, so no partial element is handed out.
    		store = new ObjectArray( 4, 4 );
	    }
	}

}
