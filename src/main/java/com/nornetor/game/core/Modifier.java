/*
 * Base for named adjustments to an integer range, with the display name falling back to the name
 * when none is given; subclasses implement applyTo for a single listener.
 */
package com.nornetor.game.core;

public abstract class Modifier
{
   // ---------------- PRIVATE DATA --------------------------------------------
   
   private final String  name;
   private final String  displayName;
   
   
   // ---------------- PUBLIC INTERFACE ----------------------------------------
   
   public Modifier(String name, 
                   String displayName) 
   {
      this.name = name;
      if (displayName != null)
         this.displayName = displayName;
      else
         this.displayName = name;
   }
   
   public final String getName()
   {
      return(name);
   }
   
   /**
    * Each listener sees the original defaults, not the running result, and the largest value wins.
    * The result therefore never drops below upperDefault, and null or empty listeners return
    * upperDefault.
    */
   public int applyAll(String type, 
                       int lowerDefault,
                       int upperDefault,
                       ModifierListener[] listeners)
   {
      int outVal = upperDefault;
      int minValue;
      
      if (listeners != null)
      {
         for (int i = 0; i < listeners.length; i++)
         {
            minValue = applyTo(type, lowerDefault, upperDefault, listeners[i]);
            if (minValue > outVal)
               outVal = minValue;  
         }
      }
      
      return(outVal);
   }
   
   protected abstract int applyTo(String type,
                                  int minimum, int maximum, ModifierListener source);
}
