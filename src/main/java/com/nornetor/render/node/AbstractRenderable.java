/*
 * Base for renderable elements that keeps a reference counter and an optional animation channel
 * list. lookup asks that list to evaluate a key, and minSlot and getLevel both end in lookup.
 * readFloats passes every key to applyProperty, which subclasses override to accept values.
 */
package com.nornetor.render.node;
import com.nornetor.c.element.RefCountedElement;
import com.nornetor.core.ref.RefCounted;
import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.c.n.anim.AnimSampler;
import com.nornetor.core.util.ObjectCopier;

public abstract class AbstractRenderable extends RefCountedElement implements AnimSampler, RefCounted
{
   /**
    * Reference count.
    */
   private short              refCount;

   /**
    * Effect list, or null if none allocated.
    */
   private AnimChannelList effect;

   protected AbstractRenderable(RenderContext rc, int attr)
   {
      super(rc, attr);
   }

   protected AbstractRenderable(AbstractRenderable src)
   {
      super(src);
      // A copy starts with no references of its own, whatever the source had counted.
      refCount = 0;
      effect = (AnimChannelList) ObjectCopier.copyOf(src.effect);
   }

   @Override
   public void dispose()
   {
      super.dispose();
   }

   protected final RenderDevice getOwnerSurface()
   {
      return ((RenderContext) owner).device;
   }

   @Override
   public final void retain(Object ref)
   {
      refCount++;
   }

   @Override
   public final void releaseRef(Object ref)
   {
      refCount--;
   }

   @Override
   public int lookup(int key)
   {
      // With no effect list the answer is Integer.MAX_VALUE; otherwise the list evaluates the key
      // against this node.
      return effect == null ? Integer.MAX_VALUE : effect.evaluate(this, key);
   }

   @Override
   public boolean readFloats(int key, float[] values)
   {
      return applyProperty(key, values);
   }

   /**
    * Sets property attrib from values; the base knows none and returns false.
    */
   public boolean applyProperty(int attrib, float[] values)
   {
      return false;
   }

   /**
    * Lowest key time this node reports for slot, from its effect list.
    */
   public int minSlot(int slot)
   {
      return lookup(slot);
   }

   public int getLevel(int id)
   {
      return minSlot(id);
   }

   public boolean hasEffect()
   {
      return effect != null;
   }
}
