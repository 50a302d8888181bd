package com.nornetor.array;

import com.nornetor.core.util.Copyable;

/**
 * An array-view that allows element arrays (int[], double[], etc.) to be viewed
 * as arrays of arrays. Quite useful for a broad range of things; e.g., 3D mesh
 * data can be made up of coordinate triples, stored as an array of doubles, but
 * viewed as an array of triples (Vecs).
 */
public abstract class BlockArray implements Copyable
{
   public abstract boolean blocksEqual( int index0, int index1 );

   protected abstract Object getData(); // Backing array, used for slot removal

   protected BlockArray( int blockSize0, int elementSize0 )
   {
      blockSize = blockSize0;
      elementSize = elementSize0;
   }

   protected BlockArray( BlockArray other )
   {
      blockSize = other.blockSize;
      elementSize = other.elementSize;
      size = other.size;
   }

   /**
    * Convenience method that rounds targetCapacity up to evenly align with
    * baseCapacity, steps in chunkSize.
    */
   public static int roundUpCapacity( int baseCapacity, int targetCapacity,
         int chunkSize )
   {
      // Result is baseCapacity plus the smallest multiple of chunkSize that reaches
      // targetCapacity; e.g. base 10, target 23, chunk 8 gives 10 + 2*8 = 26. chunkSize must be
      // nonzero.
      return ((((targetCapacity - baseCapacity - 1) / chunkSize) + 1) * chunkSize)
            + baseCapacity;
   }

   public final boolean isEmpty()
   {
      return (size == 0);
   }

   /**
    * @return The step in which the capacity grows.
    */
   public final int getBlockSize()
   {
      return blockSize;
   }

   /**
    * @return The space used so far in the array.
    */
   public final int getSize()
   {
      return size;
   }

   /**
    * @return The number of blocks held (the element count when elementSize is 1).
    */
   public final int size()
   {
      return getCount();
   }

   public void setSize( int size0 )
   {
      size = size0;
   }

   /**
    * Clears the array to size 0. Does NOT null elements! This is intended for
    * use when we wish to reuse the array without reallocating it.
    */
   public void clear()
   {
      size = 0;
   }

   public final int getCount()
   {
      // Counts whole blocks only; a partial trailing block is dropped by the integer division.
      return (size / elementSize);
   }

   public final int getElementSize()
   {
      return elementSize;
   }

   public static final int totalSize( BlockArray[] ids )
   {
      int totalSize = 0;
      for ( int n = 0; n < ids.length; n++ )
      {
         // Null entries are skipped.
         if ( ids[n] != null )
         {
            totalSize += ids[n].size; // Only for same data types!
         }
      }
      return (totalSize);
   }

   protected final void removeSlot( int index, Object data )
   {
      // Size shrinks first, so size - index is the count of elements after the removed one; the
      // old last slot keeps its value.
      size--;
      if ( index != size )
      {
         System.arraycopy( data, index + 1, data, index, size - index );
      }
   }

   protected final void removeBlockSlot( int index, Object data )
   {
      size -= elementSize;
      // index counts blocks; e.g. elementSize 3, size 12 to 9, count 3: removing block 1 moves
      // values 6..8 down to 3..5.
      final int count = size / elementSize;
      if ( index != count )
      {
         System.arraycopy( data, ((index + 1) * elementSize), data,
               (elementSize * index), ((count - index) * elementSize) );
      }
   }

   /**
    * Very basic and not all that efficient...
    */
   public int removeDuplicates()
   {
      int duplicatesRemoved = 0;
      for ( int n = 0; n < getCount() - 1; n++ )
      {
         for ( int k = n + 1; k < getCount(); )
         {
            // k stays put after a removal because the next block has shifted into it; getCount()
            // is re-read as it shrinks.
            if ( blocksEqual( n, k ) )
            {
               removeBlockSlot( k, getData() );
               duplicatesRemoved++;
            }
            else
            {
               k++;
            }
         }
      }
      return (duplicatesRemoved);
   }

   /**
    * Step in which the capacity grows.
    */
   int blockSize;

   final int elementSize;

   /**
    * Position of next element to be added.
    */
   int size = 0;
}
