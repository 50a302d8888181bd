package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.element.RefCountedElement;
import com.nornetor.core.util.ObjectCopier;

/**
 * Indexed draw data: an index buffer plus an optional index array.
 */
public class IndexedPrimitive extends RefCountedElement
{
   /**
    * Index values.
    */
   protected short[] indexArray;

   /**
    * For indexed arrays, the start offset.
    */
   protected short   startIndex;

   /**
    * How the index data is used; see setUsage.
    */
   protected int     usage;

   /**
    * Index into the index buffer.
    */
   protected int     offset;

   /**
    * Index buffer, or null if none is set.
    */
   protected IndexBuffer buffer;

   private static final int[]          EDGE_PAIRS_A         = {-1, -3};
   private static final int[]          EDGE_PAIRS_B         = {-3, -2};

   /**
    * Constructs and initializes a new instance.
    */
   protected IndexedPrimitive(RenderContext rc)
   {
      super(rc, 407);
      // -1 stands for no offset set.
      offset = -1;
   }

   /**
    * Constructs a copy of the given instance.
    */
   protected IndexedPrimitive(IndexedPrimitive src)
   {
      super(src);
      offset = src.offset;
      // The copy gets its own buffer, which its onDispose disposes.
      buffer = (IndexBuffer) ObjectCopier.copyOf(src.buffer);
      startIndex = src.startIndex;
      usage = src.usage;
      // Cloned so the copy does not share the index array.
      indexArray = (short[]) ArrayUtil.cloneArray(src.indexArray);
   }

   /**
    * Returns a deep copy of this instance.
    */
   @Override
   public Object copy()
   {
      return new IndexedPrimitive(this);
   }

   @Override
   protected void onDispose()
   {
      super.onDispose();
      if (buffer != null)
      {
         buffer.dispose();
      }
      destroy();
   }

   /**
    * Frees what a platform subclass holds for this primitive; runs when it is disposed.
    */
   protected void destroy()
   {
   }

   public void setUsage(int usage)
   {
      this.usage = usage;
   }

   public final int getUsage()
   {
      return usage;
   }

   public void setOffset(int offset)
   {
      this.offset = offset;
   }

   // ----------------------------------------------------------
   // Managing indices
   // ----------------------------------------------------------

   /**
    * Places an index buffer, or releases the index buffer if the given index
    * reference is null. The old IndexBuffer is disposed first.
    * 
    * @param unwrappedReference
    *           the [possibly null] index data
    */
   public void setBuffer(short[] unwrappedReference)
   {
      // Free the old index buffer.
      if (buffer != null)
      {
         // The old buffer is disposed before replacement; null just releases it.
         buffer.dispose();
      }
      if (unwrappedReference == null)
      {
         buffer = null;
      }
      else
      {
         // Requires the owner to be a RenderContext.
         buffer = ((RenderContext) owner).createIndexBuffer(unwrappedReference, getIndexFlags());
      }
   }

   public void setStartAndIndices(int startIndex, short[] indices)
   {
      // Truncated to short: 40000 becomes -25536.
      this.startIndex = (short) startIndex;
      this.indexArray = (short[]) ArrayUtil.cloneArray(indices);
   }

   // ----------------------------------------------------------
   // Drawing
   // ----------------------------------------------------------

   public void drawTo(RenderTarget target)
   {
      // startIndex is not passed to the target.
      target.drawIndexed(offset, buffer, indexArray);
   }

   /**
    * The flags the index buffer is created with: this primitive's own.
    */
   protected int getIndexFlags()
   {
      return getFlags();
   }
}
