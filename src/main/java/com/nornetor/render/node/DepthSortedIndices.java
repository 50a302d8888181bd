/*
 * Holds a short index array with a parallel int order array and two transforms. sortIndices sorts
 * the indices only while the dirty flag is set. The sorter reports each swap back through onSwap,
 * so the order array is permuted in step with the indices. The copy constructor duplicates both
 * transforms and both arrays.
 */
package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.sort.ShortArraySorter;
import com.nornetor.c.sort.SwapListener;
import com.nornetor.core.util.ObjectCopier;

/**
 * Class that holds a set of indices together with their sort order.
 */
public class DepthSortedIndices implements SwapListener
{
   /**
    * Primary and secondary transforms.
    */
   RotatableTransform                  primaryBuffer;
   RotatableTransform                  secondaryBuffer;

   /**
    * The set of index values.
    */
   private short[]                     indices;

   /**
    * The sorted order.
    */
   private int[]                       order;

   /**
    * A flag indicating that we need to (re-)sort indices.
    */
   private boolean                     dirty;

   /**
    * Constructs an empty DepthSortedIndices.
    */
   public DepthSortedIndices()
   {
      primaryBuffer = new Matrix4();
      secondaryBuffer = new Matrix4();
   }

   public DepthSortedIndices(DepthSortedIndices src)
   {
      primaryBuffer = (RotatableTransform) ObjectCopier.copyOf(src.primaryBuffer);
      secondaryBuffer = (RotatableTransform) ObjectCopier.copyOf(src.secondaryBuffer);
      indices = (short[]) ArrayUtil.copyIntoTyped(src.indices, this.indices);
      order = (int[]) ArrayUtil.copyIntoExisting(src.order, order);
      dirty = src.dirty;
   }

   public static DepthSortedIndices copyOf(DepthSortedIndices src)
   {
      // A null source gives null rather than a copy.
      return src == null ? null : new DepthSortedIndices(src);
   }

   public final short[] getIndices()
   {
      return indices;
   }

   public final int[] getOrder()
   {
      return order;
   }

   public void sortIndices()
   {
      // Nothing happens unless dirty, and the flag is cleared after one sort, so repeated calls
      // cost nothing until it is set again.
      if (dirty)
      {
         ShortArraySorter.sort(indices, indices.length, this);
         dirty = false;
      }
   }

   @Override
   public final void onSwap(int target, int source)
   {
      // Mirrors the sorter's swap of indices[target] and indices[source], so order[i] stays paired
      // with indices[i]; swapping 0 and 2 in order {5, 6, 7} gives {7, 6, 5}.
      int t = order[source];
      order[source] = order[target];
      order[target] = t;
   }

   public void appendPrimary(RotatableTransform buffer)
   {
      primaryBuffer.applyFrom(buffer);
   }

   public final RotatableTransform getPrimary()
   {
      return primaryBuffer;
   }
}
