/*
 * A Modifier that caps the upper bound for one named level at a fixed limit when the given range
 * is narrower than that limit, then lets a listener adjust the result.
 */
package com.nornetor.game.core;

public class LimitModifier extends Modifier
{
   // ---------------- PRIVATE DATA --------------------------------------------
   
   private final String levelName;
   private final int    limit;
   
   
   // ---------------- PUBLIC INTERFACE ----------------------------------------
   
   public LimitModifier(String name, 
                        String displayName, 
                        String levelName,
                        int    limit)
   {
      super(name, displayName);
      this.levelName = levelName;
      this.limit     = limit;
   }
   
   @Override
   protected int applyTo(String name, 
                         int minimum, 
                         int maximum,
                         ModifierListener source)
   {
      int outVal;
      
      outVal = maximum;
      
      // Example: limit 5 and range 2..6 give width 4 < 5 and 6 >= 5, so 5 goes to the listener;
      // other names return maximum unchanged.
      if (
          (name.equals(levelName)) &&
          (maximum - minimum < limit)
          )
      {
         
         if (maximum >= limit)
            outVal = limit;
      
         if (source != null)
            outVal = source.apply(this, minimum, outVal);
      }
      
      return(outVal);
   }
}
