/*
 * Growable Object buffer on BlockArray that also tracks nonNullCount, the number of non-null slots
 * below size. The mutators (add, insert, set, removeAt, removeRange, setSize, clear, nullify,
 * addAllFrom) adjust that count, and the searches use it to reject impossible queries without
 * scanning. Backing arrays come from the ArrayFactory given at construction, so growth, copies,
 * trimming and toArray all produce arrays from that factory. getArray exposes the live backing
 * array.
 */
package com.nornetor.array;

import java.util.NoSuchElementException;

import com.nornetor.c.flags.BitOps;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.ObjectCopier;

/**
 * Growable array of objects that keeps track of its non-null element count.
 */
public class ObjectArray extends BlockArray
{
   public ObjectArray()
   {
      // Default capacity 8, which also becomes the growth step.
      this(8);
   }

   public ObjectArray( int capacity )
   {
      this(capacity, capacity);
   }
   
   public ObjectArray( int capacity, int capacityGrow )
   {
      this(capacity, capacityGrow, DefaultArrayFactory.getInstance());
   }

   public ObjectArray(int capacityBase, int capacityGrow, ArrayFactory typeFactory )
   {
      this(capacityBase, capacityGrow, 1, typeFactory);
   }
   
   public ObjectArray(int capacityBase, int capacityGrow, int elementSize, ArrayFactory arrayFactory)
   {
      // capacityGrow becomes BlockArray's blockSize, the step by which ensureCapacity grows the
      // array.
      super(capacityGrow,elementSize);
      this.arrayFactory = arrayFactory;
      setData( newArray( capacityBase ) );
   }
   
   /**
    * Copy constructor.
    */
   public ObjectArray( ObjectArray other )
   {
      super(other);
      nonNullCount = other.nonNullCount;
      arrayFactory = other.arrayFactory;
      // The copy gets its own backing array of equal capacity from the same factory, with size and
      // nonNullCount carried over.
      setData(ArrayUtil.copyInto(other.data,newArray( other.data.length)));
   }
   
   @Override
   public Object copy()
   {
      return new ObjectArray( this );
   }

   public BlockArray copyEmpty()
   {
      // Copying and then clearing keeps capacity, growth step and factory but leaves size 0 with
      // the copied slots nulled.
      ObjectArray emptyCopy = new ObjectArray(this);
      emptyCopy.clear();
      return(emptyCopy);
   }
   
   public static ObjectArray copy(ObjectArray other)
   {
      ObjectArray copy = null;
      if (other!=null)
      {
         // Null input returns null. The array shell comes from ObjectCopier, and then the first
         // getSize() elements go through ObjectCopier, using the Copyable[] overload when the
         // backing array's runtime type is Copyable[].
         copy = (ObjectArray)ObjectCopier.copyOf(other);
         if (other.data instanceof Copyable[])
         {
            ObjectCopier.copyElements((Copyable[])other.data,0,(Copyable[])copy.data,0,other.getSize());
         }
         else
         {
            ObjectCopier.copyObjects(other.data,0,copy.data,0,other.getSize());
         }
      }
      return copy;
   }

   /**
    * @return The total capacity available in the array without reallocating.
    */
   public final int capacity()
   {
      return data.length;
   }

   public final void ensureCapacity( int minCapacity )
   {
      int oldCapacity = data.length;
      if ( minCapacity > oldCapacity )
      {
         // Growth is in whole blockSize steps above the old capacity: with capacity 8 and step 8,
         // needing 9 gives 16.
         Object[] newData = newArray( roundUpCapacity( oldCapacity,
               minCapacity, blockSize ) );
         setData( ArrayUtil.copyInto( data, newData ) );
      }
   }

   public final void ensureSize( int minSize )
   {
      ensureCapacity( minSize );
      // Size only ever grows here, and nonNullCount is not changed by the increase.
      if ( size < minSize )
      {
         setSize( minSize );
      }
   }

   /**
    * Appends an element, growing the array if needed.
    */
   public final void add( Object element )
   {
      // Make sure we have enough capacity:
      if ( size == data.length )
      {
         ensureCapacity( size + 1 );
      }
      data[size++] = element; // Add the element, increment size.
      // Only non-null elements are counted, so adding null grows size alone.
      if ( element != null )
      {
         nonNullCount++;
      }
   }

   public final int addAndGetIndex( Object element )
   {
      // With no null slot below size the element is appended; otherwise the first null slot is
      // reused, so existing indices never shift. For example, size 4 with slot 2 null returns 2.
      if ( nonNullCount == size )
      {
         add( element ); // Add the element, increment size...
         return (size - 1);
      }
      else
      // Find and replace a null element...
      {
         int index = indexOfFrom(null,0);
         set( element, index );
         return (index);
      }
   }

   public final void addNonNull( Object element )
   {
      if ( element != null )
      {
         add( element );
      }
   }

   public final void addAllFrom( Object[] src, int srcPos, int length, int flags )
   {
      final int finalSize = size + length;
      if ( finalSize > data.length )
      {
         // Room is reserved for all length elements even when nulls will be skipped.
         ensureCapacity( finalSize );
      }
      // With SKIP_NULLS, nulls are compacted out and size and nonNullCount both rise by the number
      // actually copied. Otherwise all length slots are copied, and KNOWN_NONNULL_LENGTH lets the
      // caller skip the non-null scan by vouching that every copied element is non-null.
      if ( BitOps.intersects( flags, SKIP_NULLS ) )
      {
         int numCopied = ArrayUtil.copyNonNull( data, size, src, srcPos, length );
         size += numCopied;
         nonNullCount += numCopied;
      }
      else
      {
         System.arraycopy( src, srcPos, data, size, length );
         size += length;
         if ( BitOps.intersects( flags, KNOWN_NONNULL_LENGTH ) )
         {
            nonNullCount += length;
         }
         else
         {
            nonNullCount += ArrayUtil.countNonNull( src, srcPos, length );
         }
      }
   }

   public final void addAll( Object[] elements )
   {
      addAllFrom( elements, 0, elements.length, 0 );
   }

   public final void addNulls( int numNulls )
   {
      for ( int n = 0; n < numNulls; n++ )
      {
         // Each null goes through add, so size grows by numNulls while nonNullCount stays the
         // same.
         add((Object)null);
      }
   }

   /**
    * Queries array for value.
    * 
    * @param value
    * @return true if value found.
    */
   public final boolean contains( Object value )
   {
      return (indexOfFrom( value, 0 ) != -1);
   }

   public final boolean containsLast( Object value )
   {
      return (lastIndexOfFrom( value, 0 ) != -1);
   }

   public final void copyTo( Object[] array )
   {
      System.arraycopy( data, 0, array, 0, size );
   }

   public final Object get( int index )
   {
      return (data[index]);
   }

   /**
    * Gets the first element.
    * 
    * @return the first element.
    */
   public final Object first()
   {
      if ( size == 0 )
      {
         throw new NoSuchElementException(
               "ObjectArray.firstElement(): Array is empty!" );
      }
      return data[0];
   }

   /**
    * Searches array for first instance of 'element'.
    * 
    * @param element
    * @return index of element.
    */
   public final int indexOf( Object element )
   {
      return (indexOfFrom( element, 0 ));
   }

   public final int indexOfFrom( Object element, int startPos )
   {
      // With no non-null slots only a null query can match, and with no null slots only a non-null
      // query can; for example, nonNullCount 0 and a non-null element return -1 without a scan.
      if ( (nonNullCount == 0) ? (element != null)
            : ((nonNullCount == size) && (element == null)) ) // Early-out for
                                                              // impossible
                                                              // queries
      {
         return (-1);
      }
      // Matching is by reference identity over startPos up to size-1.
      return (ArrayUtil.indexOfIdentity( data, element, startPos, size -
            startPos ));
   }

   public final int lastIndexOfFrom( Object element, int startPos )
   {
      if ( (nonNullCount == 0) ? (element != null)
            : ((nonNullCount == size) && (element == null)) ) // Early-out for
                                                              // impossible
                                                              // queries
      {
         return (-1);
      }
      // Searches backwards over the same range using equals(), unlike indexOfFrom().
      for ( int i = size - 1; i >= startPos; i-- )
      {
         if ( (element == null) ? (data[i] == null) : element.equals( data[i] ) )
         {
            return (i);
         }
      }
      return (-1);
   }

   public final void insert( Object element, int index )
   {
      // size is incremented before growing so capacity covers the new slot; size-index-1 elements
      // then shift up, e.g. size 4 becoming 5 with index 1 moves slots 1..3 to 2..4.
      ensureCapacity( ++size );
      System.arraycopy( data, index, data, index + 1, size - index - 1 );
      data[index] = element;
      if ( element != null )
      {
         nonNullCount++; 
      }
   }

   public final Object last()
   {
      if ( size == 0 )
      {
         throw new NoSuchElementException(
               "ObjectArray.lastElement(): Array is empty!" );
      }
      return data[size - 1];
   }

   @Override
   public final void clear()
   {
      // Unlike BlockArray.clear, the used slots are nulled so the array stops referencing them.
      ArrayUtil.fill( data, null, 0, size );
      super.clear();
      nonNullCount = 0;
   }

   /**
    * Sets all elements to null without changing the size.
    */
   public final void nullify()
   {
      int n = 0, k = 0;
      // The scan stops once nonNullCount non-null slots have been cleared, so it ends at the last
      // non-null element instead of at size.
      for ( ; k < nonNullCount; )
      {
         if ( data[n] != null )
         {
            data[n] = null;
            k++;
         }
         n++;
      }
      nonNullCount = 0;
   }

   public final boolean remove( Object element )
   {
      boolean removed = false;
      final int index = ArrayUtil.indexOfIdentity( data, element, 0, size );
      if ( index != -1 )
      {
         removeAt( index );
         removed = true;
      }
      return removed;
   }

   /**
    * Removes object at specified position.
    */
   public final Object removeAt( int position )
   {
      final Object e = data[position];
      if ( e != null )
      {
         nonNullCount--;
      }
      // removeSlot decrements size and shifts the later elements left by one.
      removeSlot( position, data );
      data[size] = null; // Release the vacated slot.
      return (e);
   }
   
   public final Object set( Object element, int index )
   {
      Object olde = data[index];
      data[index] = element;
      // Null to non-null adds one and non-null to null subtracts one; like-for-like replacements
      // leave nonNullCount unchanged.
      if ( olde == null )
      {
         if ( element != null )
         {
            nonNullCount++;
         }
      }
      else if ( element == null )
      {
         nonNullCount--;
      }
      return (olde);
   }

   private void setData( Object[] data0 )
   {
      data = data0;
   }
   
   @Override
   public void setSize(int s)
   {
      if ( s < size )
      {
         int numToRemove = (size - s);
         int numRemoved = 0;
         // If every slot is non-null, every dropped slot was too and no scan is needed. Shrinking
         // size 5 to 3 with slots 3 and 4 non-null lowers nonNullCount by 2 and nulls both.
         if ( nonNullCount == size )
         {
            numRemoved = numToRemove;
         }
         else
         {
            numRemoved = ArrayUtil.countNonNull( data, s, numToRemove );
         }
         if ( numRemoved > 0 )
         {
            nonNullCount -= numRemoved;
            ArrayUtil.fill( data, null, s, numToRemove );
         }
      }
      super.setSize( s );
   }
   
   public final int getNonNullCount()
   {
      return nonNullCount;
   }

   /**
    * Returns the non-null count, not size; countItems and getNonNullCount return the same value.
    */
   public final int count()
   {
      return nonNullCount;
   }

   public final int countItems()
   {
      return nonNullCount;
   }

   public final void copyInto( Object[] array )
   {
      copyTo( array );
   }

   public final void move( int from, int to )
   {
      ArrayUtil.moveElement( data, from, to );
   }

   public final Object cloneArray()
   {
      return copy();
   }

   public final Object top()
   {
      return last();
   }

   public final int getGrowth()
   {
      return getBlockSize();
   }

   public final void trimToSize()
   {
      if ( data.length != size )
      {
         // Reallocating through the factory drops capacity to size.
         setData( ArrayUtil.copyInto( data, newArray( size ) ) );
      }
   }

   public final Object[] getArray()
   {
      return (data);
   }
   
   @Override
   protected Object getData()
   {
      return data;
   }

   public final Object[] toArray()
   {
      Object[] copy = null;
      // An empty array yields null rather than a zero-length array, so callers must check for
      // null.
      if ( size == 0 )
      {
         copy = null;
      }
      else
      {
         copy = newArray( size );
         System.arraycopy( data, 0, copy, 0, size );
      }
      return (copy);
   }

   private Object[] newArray( int size )
   {
      return arrayFactory.newArray( size );
   }

   public final void removeRange( int from, int length )
   {
      // The count is adjusted while the removed range is still in place. Size 6, from 1, length 2
      // moves slots 3..5 to 1..3, nulls slots 4..5 and leaves size 4.
      nonNullCount -= ArrayUtil.countNonNull( data, from, length );
      System.arraycopy( data, from + length, data, from, size - from - length );
      ArrayUtil.fill( data, null, size - length, length );
      size -= length;
   }

   @Override
   public boolean blocksEqual( int index0, int index1 )
   {
      index0 = (index0 * elementSize);
      final int endPos0 = index0 + elementSize;
      index1 = (index1 * elementSize);
      for ( ; index0 < endPos0; )
      {
         // Elements are compared by reference with !=, so equal but distinct objects make blocks
         // differ.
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
   
   /** 0 -> !SKIP_NULLS, !KNOWN_NONNULL_LENGTH ; 1 -> SKIP_NULLS, ^ ; 3 ->
    * SKIP_NULLS, KNOWN_NONNULL_LENGTH */
   public final static int SKIP_NULLS = 1;

   /** See above */
   public final static int KNOWN_NONNULL_LENGTH = 2;

   /** Main data-holder. */
   private Object[] data;

   /** Optimization, to skip array loop for non-null count queries. */
   private int nonNullCount;
   
   private final ArrayFactory arrayFactory;
}
