package com.nornetor.render.node;

import com.nornetor.core.log.Log;
import com.nornetor.c.q.matrix.UniformScaleTransform;
import com.nornetor.core.ref.References;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.core.util.ObjectCopier;

/**
 * Holds AttribArray primitives grouped by ascending mode, a base transform, lazily allocated
 * per-bone transforms, a packed color and a chain of LinkedItem; every mutator bumps stateVersion.
 */
public class VertexBuffer2 extends AbstractRenderable
{
   /**
    * A short, so it wraps after 32767 increments; it is not copied from a source buffer, so a copy
    * starts at 1.
    */
   short                                             stateVersion;

   /**
    * Primitive elements.
    */
   protected AttribArray[]                           primitives;

   /**
    * Common transform.
    */
   protected UniformScaleTransform                   baseTransform;

   /**
    * Lazy-allocated array of bone-specific transforms.
    */
   protected UniformScaleTransform[]                 boneTransforms;

   /**
    * Count of bone transforms that are not clean.
    */
   protected short                                   activeCount;

   /**
    * Key 19 writes the top byte and key 18 the low 24 bits; the default sets every bit.
    */
   protected int                                     color;

   /**
    * Flag 256 is set by setListHead to match whether this is non-null at that call.
    */
   private LinkedItem                                listHead;

   protected int                                     vertexCount;

   /**
    * Constructs and initializes a new Vtx2Buffer.
    */
   protected VertexBuffer2(RenderContext context, int typeId)
   {
      super(context, 406);
      primitives = newPrimitiveArray(0);
      // Bit 0x20 is always added to the caller's flags.
      typeId |= 0x20;
      addFlags(typeId);

      color = 0xFFFFFFFF;
   }

   /**
    * Constructs a vertex buffer as a copy of another buffer.
    */
   protected VertexBuffer2(VertexBuffer2 src)
   {
      super(src);
      primitives = newPrimitiveArray(src.primitives.length);
      for (int i = 0; i < primitives.length; i++)
      {
         // The copy refers to the source's primitive objects; copyAndResolve later swaps each slot
         // for its own copy.
         primitives[i] = (AttribArray) References.assign(this, src.primitives[i], primitives[i]);
      }
      baseTransform = (UniformScaleTransform) ObjectCopier.copyOf(src.baseTransform);
      if (src.boneTransforms != null)
      {
         // The new array's length comes from this buffer's owner surface, and slots are copied by
         // index.
         allocateBoneTransforms();
         for (int i = 0; i < boneTransforms.length; i++)
         {
            boneTransforms[i] = (UniformScaleTransform) ObjectCopier.copyOf(src.boneTransforms[i]);
         }
      }
      // Copied only after allocateBoneTransforms, which resets the count to 0.
      activeCount = src.activeCount;
      color = src.color;
      incrementVersion();
      vertexCount = src.vertexCount;
   }

   @Override
   public Object copy()
   {
      return new VertexBuffer2(this);
   }

   /**
    * The flag is not read; every call copies through the overridable copy() and then resolves
    * slots.
    */
   protected final VertexBuffer2 copyAndResolve(boolean copy)
   {
      VertexBuffer2 v2 = (VertexBuffer2) copy();
      v2.resolveSlots();
      return v2;
   }

   /**
    * Static version of copy(), which safely handles null references.
    */
   static VertexBuffer2 copyOrNull(VertexBuffer2 vb, boolean transferAllReferences)
   {
      // A null buffer yields null instead of a copy.
      return vb == null ? null : vb.copyAndResolve(transferAllReferences);
   }

   @Override
   protected int defaultWordCount()
   {
      return 2;
   }

   /**
    * Returns a new primitive array of the indicated size. This is only used by
    * operations that require a change in the length of the primitives array.
    */
   protected AttribArray[] newPrimitiveArray(int size)
   {
      return new AttribArray[size];
   }

   @Override
   protected void onDispose()
   {
      super.onDispose();
      releasePrimitives();
   }

   protected void releasePrimitives()
   {
      for (int i = 0; i < primitives.length; i++)
      {
         primitives[i] = (AttribArray) References.assign(this, null, primitives[i]);
      }
      primitives = newPrimitiveArray(0);
   }

   /**
    * Returns the bone transform capacity reported by the owner surface.
    */
   protected final int getMaxVertices()
   {
      return getOwnerSurface().getTextureUnitCount();
   }

   public final void putPrimitiveAt(int type, int number, AttribArray pb)
   {
      if (pb != null)
      {
         // The new primitive takes the requested type.
         pb.setMode(type);
      }
      // The version is bumped even when the call ends up changing nothing.
      incrementVersion();
      int maxSeenType = -1;
      short currentType;
      for (int i = 0, seenTypeCount = 0; i < primitives.length; i++)
      {
         // Every slot must be non-null, since its mode is read directly.
         currentType = primitives[i].mode;
         // seenTypeCount is the position within the current run of equal modes; a new mode starts
         // again at 0.
         if (currentType == maxSeenType)
         {
            seenTypeCount++;
         }
         else if (currentType > type)
         {
            // A higher mode at the start of a run means no matching entry exists, so pb goes in
            // before this run to keep the array sorted, and a removal changes no entry.
            if (pb != null)
            {
               // Insert first.
               AttribArray[] newarr = newPrimitiveArray(primitives.length + 1);
               System.arraycopy(primitives, 0, newarr, 0, i);
               System.arraycopy(primitives, i, newarr, i + 1, primitives.length - i);
               newarr[i] = (AttribArray) References.assign(this, pb, null);
               primitives = newarr;
            }
            setFlagAt(1, toPrimitiveFlag(type, number != -1 ? number : seenTypeCount), pb != null);
            return;
         }
         else
         {
            seenTypeCount = 0;
         }
         // With number -1 no entry can match, so pb is always inserted before a higher mode or
         // appended.
         if (currentType == type && seenTypeCount == number)
         {
            if (pb != null)
            {
               // Reassigning the same object is skipped.
               if (pb != primitives[i])
               {
                  primitives[i] = (AttribArray) References.assign(this, pb, primitives[i]);
               }
            }
            else
            {
               // Removal shrinks the array by one and shifts the later entries down.
               AttribArray[] newarr = newPrimitiveArray(primitives.length - 1);
               System.arraycopy(primitives, 0, newarr, 0, i);
               System.arraycopy(primitives, i + 1, newarr, i, primitives.length - i - 1);
               // Release the removed primitive.
               References.assign(this, null, primitives[i]);
               primitives = newarr;
            }
            setFlagAt(1, toPrimitiveFlag(type, number != -1 ? number : i), pb != null);
            return;
         }
         maxSeenType = currentType;
      }
      // If we've reached here, no such a primitive of that type was found. We
      // need to
      // add this type as the last primitive.
      if (pb != null)
      {
         int length = primitives.length;
         // Appending is skipped when pb is already the last entry, so repeating a call adds no
         // duplicate.
         if (length == 0 || primitives[length - 1] != pb)
         {
            AttribArray[] newarr = newPrimitiveArray(length + 1);
            if (length > 0)
            {
               System.arraycopy(primitives, 0, newarr, 0, length);
            }
            newarr[length] = (AttribArray) References.assign(this, pb, null);
            primitives = newarr;
            // The flag is set only when an entry was really appended.
            setFlagAt(1, toPrimitiveFlag(type, number != -1 ? number : 0), pb != null);
         }
      }
   }

   public final void putPrimitive(int type, AttribArray pb)
   {
      putPrimitiveAt(type, 0, pb);
   }

   /**
    * The counter advances within a run of equal modes and a new mode starts again at 0, so number
    * selects the entry at that position within the run of its mode. Returns -1 when nothing
    * matches.
    */
   protected final int indexOfPrimitive(int type, int number)
   {
      short currentType;
      int result = -1;
      int previousType = -1;
      for (int i = 0, seenTypeCount = 0; i < primitives.length; i++)
      {
         currentType = primitives[i].mode;
         if (currentType == previousType)
         {
            seenTypeCount++;
         }
         else
         {
            seenTypeCount = 0;
         }
         if (currentType == type && seenTypeCount == number)
         {
            result = i;
            break;
         }
         previousType = currentType;
      }
      return result;
   }

   public final AttribArray getPrimitive(int type, int number)
   {
      int index = indexOfPrimitive(type, number);
      return index == -1 ? null : primitives[index];
   }

   public final AttribArray findPrimitive(int type)
   {
      return getPrimitive(type, 0);
   }

   /**
    * Returns the first entry only when its mode is 1; an empty array gives null.
    */
   public final AttribArray getHeaderPrimitive()
   {
      AttribArray pb = null;
      if (primitives.length != 0)
      {
         pb = primitives[0];
         if (pb != null && pb.mode != 1)
         {
            pb = null;
         }
      }
      return pb;
   }

   /**
    * Reads the first entry whatever its mode; an empty array or null first slot gives 0.
    */
   public final int getHeaderValue()
   {
      int result = 0;
      if (primitives.length > 0)
      {
         if (primitives[0] != null)
         {
            result = (int) primitives[0].vertices;
         }
      }
      return result;
   }

   // ----------------------------------------------------------
   // Managing transforms.
   // ----------------------------------------------------------

   /**
    * Allocates an array of bone transforms, assuming one does not already
    * exist.
    */
   private void allocateBoneTransforms()
   {
      // Length is the owner surface's texture unit count, so bone indices must lie below it.
      boneTransforms = new UniformScaleTransform[getMaxVertices()];
      activeCount = 0;
   }

   public void setBaseTransform(UniformScaleTransform transform)
   {
      baseTransform = mergeTransform(baseTransform, transform);
      incrementVersion();
   }

   /**
    * Sets the bone transform at the specified index.
    * 
    * @param bone
    *           the bone index
    * @param transform
    *           the transform for the named bone, or null to remove the current
    *           transform
    */
   public void setBoneTransform(int bone, UniformScaleTransform transform)
   {
      if (boneTransforms == null)
      {
         allocateBoneTransforms();
      }
      // activeCount counts non-clean slots: the old slot is uncounted before the merge and the
      // result counted after it.
      if (boneTransforms[bone] != null && !boneTransforms[bone].isClean())
      {
         activeCount--;
      }
      boneTransforms[bone] = mergeTransform(boneTransforms[bone], transform);
      if (boneTransforms[bone] != null && !boneTransforms[bone].isClean())
      {
         activeCount++;
      }
      incrementVersion();
   }

   /**
    * A null or clean source resets target to identity but keeps the object, so a filled slot never
    * becomes null again; a null target with a clean source stays null.
    */
   private static UniformScaleTransform mergeTransform(UniformScaleTransform target, UniformScaleTransform source)
   {
      if (source != null && !source.isClean())
      {
         if (target == null)
         {
            target = new UniformScaleTransform();
         }
         target.applyFrom(source);
      }
      else if (target != null)
      {
         target.resetIdentity();
      }
      return target;
   }

   /**
    * Also releases every primitive, not only transforms.
    */
   public void clearTransforms()
   {
      releasePrimitives();
      if (baseTransform != null)
      {
         setBaseTransform(null);
      }
      if (boneTransforms != null)
      {
         for (int i = 0; i < boneTransforms.length; i++)
         {
            if (boneTransforms[i] != null)
            {
               // Going through setBoneTransform keeps activeCount in step with each reset.
               setBoneTransform(i, null);
            }
         }
      }
   }

   // ----------------------------------------------------------
   // Validation and manipulation
   // ----------------------------------------------------------

   public void setColor(int color)
   {
      this.color = color;
      incrementVersion();
   }

   @Override
   public boolean readFloats(int key, float[] store)
   {
      // The superclass gets first choice; only keys it leaves unhandled are tried here.
      boolean result = super.readFloats(key, store);
      if (!result)
      {
         result = true;
         switch (key)
         {
            case 19:
               // store[0] is scaled into the top byte: 0.5 gives 127, so the top byte becomes 0x7F
               // and the low 24 bits are kept.
               setColor(((int) (store[0] * 255) << 24) | (color & 0xFFFFFF));
               break;
            case 18:
               // The current top byte is kept and ORed onto the new low bits.
               setColor(ColorUtil.colorFromFloats(0, store, 0) | (color & 0xFF000000));
               break;
            default:
               result = false;
         }
      }
      return result;
   }

   // ----------------------------------------------------------
   // Other purposes
   // ----------------------------------------------------------

   /**
    * Constructs a modified copy of the given vertex buffer, whose primary
    * primitive type has been forced to the specified type.
    */
   static VertexBuffer2 withPrimitiveType(VertexBuffer2 src, int type)
   {
      // src must be non-null and start with a mode-1 header primitive.
      VertexBuffer2 result = copyOrNull(src, true);
      AttribArray pb = result.getHeaderPrimitive();
      short format = pb.format;
      // Format 4 is left as it is, and a primitive already in the requested format is not
      // reconfigured.
      if (format != 4 && format != type)
      {
         pb.configure(type, pb.getComponents(), pb.getVertices());
      }
      return result;
   }

   /**
    * Replaces every primitive with a copy of itself.
    */
   private void resolveSlots()
   {
      AttribArray pb;
      for (int i = 0; i < primitives.length; i++)
      {
         pb = primitives[i];
         // The copy takes the slot, with the previous object passed as the reference being
         // replaced.
         primitives[i] = (AttribArray) References.assign(this, (AttribArray) ObjectCopier.copyOf(pb), pb);
      }
   }

   /**
    * Every slot must be non-null.
    */
   public int sumPrimitiveCounts(boolean pp32)
   {
      int result = 0;
      for (int i = 0; i < primitives.length; i++)
      {
         result += primitives[i].getSize(pp32);
      }
      return result;
   }

   // ----------------------------------------------------------
   // Version manipulations
   // ----------------------------------------------------------

   public final void incrementVersion()
   {
      stateVersion++;
   }

   /**
    * Each type maps to its own bit; type 5 shifts by number, so 0 gives 64, 1 gives 128, and 25
    * reaches the sign bit.
    */
   public static int toPrimitiveFlag(int type, int number)
   {
      int flag;
      switch (type)
      {
         case 2:
            flag = 2;
            break;
         case 3:
            flag = 4;
            break;
         case 4:
            flag = 32;
            break;
         case 5:
            flag = 64 << number;
            break;
         case 6:
            flag = 8;
            break;
         case 7:
            flag = 16;
            break;
         default:
            flag = 1;
            break;
      }
      return flag;
   }

   // ----------------------------------------------------------
   // Direct access methods
   // ----------------------------------------------------------

   /**
    * Prepares the storage before the first draw; subclasses lay their data out here.
    */
   public void getComponents()
   {
   }

   /**
    * Hook for pending changes; subclasses upload them.
    */
   public void flush()
   {
   }

   /**
    * Reports that direct interleaved vertex setting is unsupported.
    */
   public void setInterleavedUnsupported()
   {
      Log.throwUnsupportedState("VtxBuffer", "setInterleaved", "Direct vertex buffer setting is not supported on this platform.");
   }

   /**
    * Returns true if this buffer is configured for direct item access.
    */
   public boolean isDirect()
   {
      return false;
   }

   /**
    * Reports that direct data setting is unsupported.
    * 
    * @param index
    *           the primitive index
    * @param refData
    *           the source floats
    * @param offset
    *           the offset in source floats to begin transfer
    * @param length
    *           the number of floats to transfer
    */
   public void setDataUnsupported(int index, float[] refData, int offset, int length)
   {
      Log.throwUnsupportedState("VtxBuffer", "setData", "Direct data setting is not supported by this VtxBuffer.");
   }

   // ----------------------------------------------------------
   // Linked items
   // ----------------------------------------------------------

   /**
    * Release hook; does nothing by default.
    */
   public void onRelease()
   {
   }

   /**
    * Sets an item and all chained items as the head of the chain.
    */
   public void setListHead(LinkedItem head)
   {
      this.listHead = head;
      setFlag(256, head != null);
   }

   /**
    * Returns the item preceding the given one, or null if there is none.
    */
   public LinkedItem findPrevious(LinkedItem item)
   {
      if (item != listHead)
      {
         LinkedItem l = listHead, m;
         while (l != null)
         {
            m = l.getNext();
            if (m == item)
            {
               break;
            }
            l = m;
         }
         return l;
      }
      return null;
   }

   /**
    * First active item from the head, or null if none is active.
    */
   private LinkedItem findActive()
   {
      LinkedItem l = listHead;
      while (l != null)
      {
         if (l.isActive())
         {
            break;
         }
         l = l.getNext();
      }
      return l;
   }

   private boolean containsItem(LinkedItem item)
   {
      boolean result = false;
      LinkedItem l = listHead;
      while (l != null)
      {
         if (l == item)
         {
            result = true;
            break;
         }
         l = l.getNext();
      }
      return result;
   }

   /**
    * Activity passes to the predecessor; removing an active head leaves no item active. The
    * removed item's link is cleared.
    */
   public void removeItem(LinkedItem item)
   {
      if (containsItem(item))
      {
         LinkedItem prev = findPrevious(item);
         if (item.isActive())
         {
            item.setActive(false);
            if (prev != null)
            {
               prev.setActive(true);
            }
         }
         if (prev == null)
         {
            listHead = item.getNext();
         }
         else
         {
            prev.setNext(item.getNext());
         }
         item.setNext(null);
      }
   }

   /**
    * The item is linked directly after the active one, replacing that item's next link, and
    * becomes the new active item; with no active item it becomes the head.
    */
   public void insertItem(LinkedItem item, boolean hasMoreData)
   {
      if (!containsItem(item))
      {
         LinkedItem active = findActive();
         if (active == null)
         {
            listHead = item;
         }
         else
         {
            active.setNext(item);
            active.setActive(false);
         }
         item.setNext(null);
         item.setActive(true);
      }
   }

   /**
    * Increments the current vertex count by the indicated amount.
    * 
    * @param delta
    *           the amount to increment
    * @return the new total vertex count
    */
   public final int addVertexCount(int delta)
   {
      // No bounds are checked; a negative delta lowers the count.
      vertexCount += delta;
      return vertexCount;
   }

   public final int getVertexCount()
   {
      return vertexCount;
   }

   /**
    * Returns the current vertex count multiplied by the summed primitive
    * sizes.
    */
   public int getTotalSize()
   {
      // Example: 10 vertices with primitive sizes summing to 12 give 120.
      return vertexCount * sumPrimitiveCounts(true);
   }

   /**
    * Returns the current total size if the vertex count plus the extra
    * vertices does not exceed the header value; otherwise -1.
    */
   public final int sizeIfFits(int extraVertexCount)
   {
      // Example: 6 vertices plus 4 extra against a header value of 10 fits, and returns the size
      // for the current 6, not for 10.
      int next = vertexCount + extraVertexCount;
      return next <= getHeaderValue() ? getTotalSize() : -1;
   }

   /**
    * flags with the bits of the primitives this buffer holds (word 1, see toPrimitiveFlag).
    */
   public final int getFormatFlags(int flags)
   {
      return flags | getWord(1);
   }
}
