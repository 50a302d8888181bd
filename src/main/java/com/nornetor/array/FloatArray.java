/*
 * Growable float buffer on BlockArray: size counts the floats written, data.length is the
 * capacity, and elementSize groups consecutive floats into blocks for get2D and blocksEqual.
 * Appends call ensureCapacity only when the buffer would overflow, and growth comes from
 * roundUpCapacity in steps of blockSize. getArray and getValues return the live backing array,
 * which can be longer than size and is replaced whenever capacity grows.
 */
package com.nornetor.array;

public class FloatArray extends BlockArray
{
   public FloatArray( int capacity, int blockSize0 )
   {
      this( capacity, blockSize0, 1 );
   }

   public FloatArray( int capacity, int blockSize0, int elementSize0 )
   {
      super( blockSize0, elementSize0 );
      setData( new float[capacity] );
   }

   public FloatArray( FloatArray other )
   {
      super( other );
      data = ArrayUtil.copyInto2( data, other.data );
   }

   @Override
   public Object copy()
   {
      return new FloatArray( this );
   }

   public final void ensureCapacity( int minCapacity )
   {
      int oldCapacity = data.length;
      if ( minCapacity > oldCapacity )
      {
         // The new capacity is the old one plus whole blockSize steps: with old capacity 10 and
         // blockSize 8, needing 11 gives 18 and needing 27 gives 34.
         float[] newData = new float[roundUpCapacity( oldCapacity, minCapacity,
               blockSize )];
         System.arraycopy( data, 0, newData, 0, data.length );
         setData( newData );
      }
   }

   private void setData( float[] data0 )
   {
      data = data0;
   }

   public final void add( float e )
   {
      // Make sure we have enough capacity:
      if ( size == data.length )
      {
         ensureCapacity( size + 1 );
      }
      data[size++] = e;
   }

   public final void addAll( float[] src, int startPos, int length )
   {
      final int finalSize = size + length;
      if ( finalSize > data.length )
      {
         ensureCapacity( finalSize );
      }
      System.arraycopy( src, startPos, data, size, length );
      size += length;
   }

   /**
    * Sets the range specified by insertPos+length.
    */
   public final void setRange( float[] src, int srcPos, int length, int insertPos )
   {
      System.arraycopy( src, srcPos, data, insertPos, length );
   }

   /**
    * Inserts a range of floats into the existing data at a specifiable range.
    */
   public final void insertRange( float[] src, int srcPos, int length,
         int insertPos )
   {
      // size grows first, so ensureCapacity receives the final size; the first copy moves the old
      // tail from insertPos up by length, then src fills the gap.
      final int finalSize = (size += length);
      ensureCapacity( finalSize );
      System.arraycopy( data, insertPos, data, insertPos + length, size -
            insertPos - length );
      System.arraycopy( src, srcPos, data, insertPos, length );
   }

   public final float get( int index )
   {
      return (data[index]);
   }

   public final float get2D( int i, int j )
   {
      // Row-major block indexing: with elementSize 3, i=2 and j=1 read data[7].
      return (get( (i * elementSize) + j ));
   }

   public final void trimToSize()
   {
      if ( data.length != size )
      {
         // Capacity shrinks to exactly size, so the next add has to grow the buffer again.
         setData( ArrayUtil.copyInto( data, new float[size] ) );
      }
   }

   public final float[] getArray()
   {
      return (data);
   }

   public final float[] getValues()
   {
      return (data);
   }

   public final float[] toArray()
   {
      float[] copy = new float[size];
      System.arraycopy( data, 0, copy, 0, size );
      return (copy);
   }

   @Override
   protected Object getData()
   {
      return data;
   }

   @Override
   public boolean blocksEqual( int index0, int index1 )
   {
      // Block indices become float offsets: with elementSize 3, blocks 1 and 3 compare data[3..5]
      // with data[9..11]; because == is used, a block holding NaN never equals anything.
      index0 = (index0 * elementSize);
      final int endPos0 = index0 + elementSize;
      index1 = (index1 * elementSize);
      for ( ; index0 < endPos0; )
      {
         if ( data[index0] != data[index1] )
         {
            return (false);
         }
         else
         {
            index0++;
            index1++;
         }
      }
      return (true);
   }

   float[] data;
}
