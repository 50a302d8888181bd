/*
 * Tracks lives and regenerates them over wall-clock time. The count and the time of the last award
 * live in a PropertyMap. A timestamp of Long.MIN_VALUE means no regeneration is pending: addLives
 * sets it once lives reach the maximum and restarts the timer when lives drop below it. Each
 * onUpdate converts the whole intervals elapsed since that timestamp into lives.
 */
package com.nornetor.game.core;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.property.PropertyMap;

public class LifeManager
{
   // ---------------- PRIVATE DATA --------------------------------------------
   
   private PropertyMap store;
   private int         maxLives;
   private long        awardIntervalMs;
   
   // ---------------- PUBLIC INTERFACE ----------------------------------------
   
   public void onUpdate(int deltaTimeMs)
   {
      awardElapsedLives();
   }
   
   private void awardElapsedLives()
   {
      long    timestamp;
      long    currentTime;
      long    deltaTime;
      int     numLives;
      
      timestamp = store.getLong("LM_PREVIOUS_AWARD_TIME");
      if (timestamp != Long.MIN_VALUE)
      {
         currentTime = System.currentTimeMillis();
         deltaTime   = currentTime - timestamp;
         if (deltaTime >= awardIntervalMs)
         {
            // Example: an interval of 60000 ms with 150000 ms elapsed gives 2 lives; the timer
            // restarts at now, so the 30000 ms remainder is dropped.
            numLives = (int)(deltaTime / awardIntervalMs);
            addLives(numLives);
            // At the maximum, addLives has already set the timestamp to Long.MIN_VALUE, and that
            // value must not be overwritten.
            if (getLives() < maxLives)
               store.putLong("LM_PREVIOUS_AWARD_TIME", currentTime);
         }
      }
   }
   
   public final int getLives()
   {
      return(store.getInt("LM_NUM_LIVES"));
   }
   
   public final int getAmount()
   {
      return(getLives());
   }
   
   /**
    * Refills the lives; true only when lives were added.
    */
   public final boolean isAvailable()
   {
      return(refillLives());
   }
   
   public final int getMinLives()
   {
      return(0);
   }
   
   public final int getMaxLives()
   {
      return(maxLives);
   }
   
   protected final void addLives(int livesToAdd)
   {
      int oldLives;
      int newLives;
      
      oldLives = store.getInt("LM_NUM_LIVES");
      // Clamped to 0..maxLives; for example, 4 + 3 with a maximum of 5 stores 5.
      newLives = MathUtil.clamp((oldLives + livesToAdd), 0, maxLives);
      if (newLives != oldLives)
      {
         store.putInt("LM_NUM_LIVES", newLives);
         if (newLives < maxLives)
         {
            // The timer starts only if none is running or the count just left the maximum, so
            // losing a second life keeps the earlier start time.
            if (
                (store.getLong("LM_PREVIOUS_AWARD_TIME") == Long.MIN_VALUE) || 
                 oldLives == maxLives
               )
               store.putLong("LM_PREVIOUS_AWARD_TIME", System.currentTimeMillis());
         }
         else
            store.putLong("LM_PREVIOUS_AWARD_TIME", Long.MIN_VALUE);
      }
   }
   
   public final void gainLife()
   {
      addLives(1);
   }
   
   public final void loseLife()
   {
      addLives(-1);
   }
   
   public final boolean refillLives()
   {
      boolean outVal;
      int     numLives;
      
      outVal = false;
      
      numLives = maxLives - getLives();
      if (numLives > 0)  
      {
         addLives(numLives);
         outVal = true;
      }
      
      return(outVal);
   }
   
   public int getRegenTimeLeft()
   {
      long                timeStamp;
      int           timeLeft;
      
      timeStamp  = store.getLong("LM_PREVIOUS_AWARD_TIME");
      // Integer.MIN_VALUE signals that no life is regenerating; otherwise the result is the
      // milliseconds until the next award, never negative.
      if (timeStamp == Long.MIN_VALUE)
         timeLeft = Integer.MIN_VALUE;
      else
         timeLeft   = Math.max(0, (int)((timeStamp + awardIntervalMs) - System.currentTimeMillis()));
      
      return(timeLeft);
   }
}
