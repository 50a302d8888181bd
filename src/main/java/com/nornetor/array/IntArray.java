package com.nornetor.array;

/**
 * Growable array of ints, viewable as blocks of elementSize ints.
 */
public class IntArray extends BlockArray
{
   public IntArray( int capacity, int blockSize0 )
   {
      this(capacity, blockSize0, 1);
   }
   
   public IntArray( int capacity, int blockSize, int elementSize )
   {
      super(blockSize,elementSize);
      setData(new int[capacity]);
   }

   public IntArray( IntArray other )
   {
      super(other);
      data = ArrayUtil.copyInto2( other.data, data );
   }

   @Override
   public Object copy()
   {
      return new IntArray( this );
   }

   public final void ensureCapacity( int minCapacity )
   {
      final int oldCapacity = data.length;
      if ( minCapacity > oldCapacity )
      {
         // Same rounding as FloatArray: capacity stays the old length plus whole blockSize steps.
         int[] newData = new int[roundUpCapacity( oldCapacity, minCapacity,
               blockSize )];
         System.arraycopy( data, 0, newData, 0, data.length );
         setData( newData );
      }
   }

   private void setData( int[] data0 )
   {
      data = data0;
   }

   /**
    * Appends an element, growing the array if needed.
    * 
    * @param i
    */
   public final void add( int i )
   {
      // Make sure we have enough capacity:
      if ( size == data.length )
      {
         ensureCapacity( size + 1 );
      }
      data[size++] = i; // Add the element, increment size.
   }

   public final void addAll( int[] elements, int startPos, int length )
   {
      final int finalSize = size + length;
      if ( finalSize > data.length )
      {
         ensureCapacity( finalSize );
      }
      System.arraycopy( elements, startPos, data, size, length );
      size += length;
   }

   public final void addAll( int[] elements )
   {
      addAll( elements, 0, elements.length );
   }

   public final void addAll( IntArray elements, int startPos, int length )
   {
      // Reads the other array's backing store directly, so the range is not limited to its size.
      addAll( elements.data, startPos, length );
   }
   
   public void addAll( IntArray elements )
   {
      addAll( elements, 0, elements.size );
   }

   /**
    * Removes element at given index.
    * 
    * @param index
    * @return the element.
    */
   public final int removeAt( int index )
   {
      final int element = data[index];
      // The vacated last slot keeps its old value beyond size.
      removeSlot( index, data );
      return element;
   }

   /**
    * Set element at given index.
    * @param element
    * @param index
    */
   public final void set( int element, int index )
   {
      data[index] = element;
   }

   /**
    * Set element at 2D index.
    * @param element
    * @param i
    * @param j
    */
   public final void set2D( int element, int i, int j )
   {
      // Element j of block i; e.g. elementSize 3, (2, 1) writes index 7. j is not checked against
      // elementSize.
      data[ (i*elementSize)+j ] = element;
   }
   
   /**
    * Get element at index.
    * @param index
    */
   public final int get( int index )
   {
      return (data[index]);
   }
   
   public final int get2D( int i, int j )
   {
      return get( (i*elementSize)+j );
   }
   
   /**
    * Inserts element at index.
    * 
    * @param element
    * @param index
    */
   public final void insert( int element, int index )
   {
      // size grows first, so size - (index + 1) is the old count from index on. index must not
      // exceed the old size.
      ensureCapacity( ++size );
      System.arraycopy( data, index, data, index + 1, (size - (index + 1)) );
      data[index] = element;
   }

   /**
    * Inserts element at location(s) between first > element and last < element;
    * duplicates are added in contiguous sequence (for example, adding {1,4,4,7}
    * to {1,1,1} would result in {1,1,1,4,4,7}). Array must be kept sorted after
    * call to have any meaning.
    * 
    * @param element
    */
   public final void insertSorted( int element )
   {
      // Get insert position:
      int i = 0;
      // Linear scan to the first element not less than element, so the new value lands before any
      // equal ones.
      for ( ; (i < size) && (data[i] < element); i++ )
      {
         ;
      }
      // Insert at end:
      if ( i == size )
      {
         add( element );
      }
      else
      // Insert mid-way (or at front):
      {
         insert( element, i );
      }
   }

   public final int binarySearch( int value )
   {
      // Searches only the first size slots; contains() treats -1 as not found.
      return ArrayUtil.indexOf( data, value, 0, size );
   }

   public final boolean contains( int value )
   {
      return (binarySearch( value ) != -1);
   }

   public final int[] getArray()
   {
      // Backing array itself; its length may exceed size.
      return (data);
   }

   @Override
   protected Object getData()
   {
      return data;
   }

   public final int[] toArray()
   {
      int[] copy = null;
      // An empty array yields null, not a zero-length array.
      if ( size == 0 )
      {
         copy = null;
      }
      else
      {
         copy = new int[size];
         System.arraycopy( data, 0, copy, 0, size );
      }
      return (copy);
   }

   @Override
   public boolean blocksEqual( int index0, int index1 )
   {
      index0 = (index0 * elementSize);
      final int endPos0 = index0 + elementSize;
      index1 = (index1 * elementSize);
      for ( ; index0 < endPos0; )
      {
         // Compares elementSize consecutive ints of the two blocks.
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

   int data[];
}
