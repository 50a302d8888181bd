/*
 * Holds an array of Surface2 slots, created on the first setSlot with one entry per texture unit
 * of the owner device, and keeps the number of filled entries in count2. Slot references go
 * through References.assign when set and when copied, and disposal clears each filled slot through
 * setSlot so those references are given up. count2 lets onDispose and hasEffect skip the scan when
 * nothing is filled. startLoad, also reached through matches, decides whether two nodes have
 * equivalent slots and flags2.
 */
package com.nornetor.render.node;

import com.nornetor.core.ref.References;
import com.nornetor.c.n.anim.AnimFactory;
import com.nornetor.core.util.Comparisons;
import com.nornetor.core.observer.Observable;

public abstract class SlotNode extends AbstractRenderable implements Observable
{
     protected int flags2;
     protected int count2;
     protected Surface2[] slots;
     private int priority;

     /**
      * flags2 ends as the original's value; the array is a new one of the same length, filled
      * through References.assign.
      */
     protected SlotNode(SlotNode original)
     {
          super(original);
          this.flags2 = 0;
          this.count2 = original.count2;
          if (original.slots != null)
          {
               this.slots = new Surface2[original.slots.length];
               References.assign(this, original.slots, this.slots);
          }
          this.flags2 = original.flags2;
     }

     protected SlotNode(RenderContext context)
     {
          super(context, 412);
          this.flags2 = 0;
     }

     @Override
     protected void onDispose()
     {
          super.onDispose();
          if (this.count2 > 0)
          {
               for (int i = 0; i < this.slots.length; i++)
               {
                    if (this.slots[i] != null)
                    {
                         setSlot(i, null);
                    }
               }
          }
     }

     /**
      * Two nodes match when both have no array, or both have one with equal counts and each slot
      * either the same object or equal by Comparisons.areEqual, and in every case flags2 is equal;
      * only one side having an array never matches.
      */
     public boolean startLoad(SlotNode s)
     {
          if ((this.slots != null) && (s.slots != null))
          {
               if (this.count2 != s.count2)
               {
                    return false;
               }
               for (int i = 0; i < this.slots.length; i++)
               {
                    Surface2 mine = this.slots[i];
                    Surface2 theirs = s.slots[i];
                    if ((mine != theirs) && (!Comparisons.areEqual(mine, theirs)))
                    {
                         return false;
                    }
               }
          }
          else if ((this.slots != null) || (s.slots != null))
          {
               return false;
          }
          return this.flags2 == s.flags2;
     }

     /**
      * Counting example: [A, null] has count2 1; setSlot(1, B) makes it 2, setSlot(0, null) makes
      * it 1, and replacing B with C leaves it at 1. slot must be below the array length.
      */
     public void setSlot(int slot, Surface2 value)
     {
          if (this.slots == null)
          {
               this.slots = new Surface2[getOwnerSurface().getTextureUnitCount()];
          }
          // count2 tracks the number of occupied slots
          if (value == null)
          {
               if (this.slots[slot] != null)
               {
                    this.count2 -= 1;
               }
          }
          else if (this.slots[slot] == null)
          {
               this.count2 += 1;
          }
          this.slots[slot] = ((Surface2) References.assign(this, value, this.slots[slot]));
     }

     /**
      * Returns null for an unset array or an index at or past its end.
      */
     public final Surface2 getSlot(int slot)
     {
          if ((this.slots == null) || (slot >= this.slots.length))
          {
               return null;
          }
          return this.slots[slot];
     }

     public abstract void applyState(RenderTarget target, int mode);

     public final boolean matches(SlotNode s)
     {
          return startLoad(s);
     }

     public final void setPriority(int priority)
     {
          this.priority = priority;
     }

     public final int getPriority()
     {
          return priority;
     }

     public final void apply(RenderTarget target, int mode)
     {
          applyState(target, mode);
     }

     public Surface2 getSlotAt(int s)
     {
          return getSlot(s);
     }

     @Override
     public int minSlot(int slot)
     {
          int s = super.minSlot(slot);
          if (this.slots != null)
          {
               int r = AnimFactory.minSample(this.slots, slot);
               if (r < s)
               {
                    s = r;
               }
          }
          return s;
     }

     @Override
     public boolean hasEffect()
     {
          if (super.hasEffect())
          {
               return true;
          }
          if (this.count2 > 0)
          {
               for (int i = 0; i < this.slots.length; i++)
               {
                    if ((this.slots[i] != null) && (this.slots[i].hasEffect()))
                    {
                         return true;
                    }
               }
          }
          return false;
     }
}
