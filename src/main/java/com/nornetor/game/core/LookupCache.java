/*
 * Remembers one non-zero result from the level's rules lookup, together with its key, level and
 * token, and releases it back to the rules before a new result replaces it. Non-voice results
 * expire after the duration the lookup reports, measured on the level's elapsed time; voice
 * results never expire. The lookupById, lookupDefault and lookupSimple variants all funnel into
 * lookupFull.
 */
package com.nornetor.game.core;

import com.nornetor.audio.SoundEntry;

public class LookupCache
{
   // ----------------- PRIVATE DATA -------------------------------------------
   
   private static final int[] scratch = new int[1];
   
   private final GameLevel source;
   
   /**
    * Holds the zone or id passed to lookupFull; it is -1 initially and after lookupWithToken
    * calls.
    */
   private int   cacheToken     = -1;
   /**
    * Zero means nothing is cached.
    */
   private int   cacheValue     =  0;
   private int   expiry;
   private short cacheKey;
   private short cacheLevel;
   
   // ------------------ PUBLIC INTERFACE --------------------------------------
   
   public LookupCache(GameLevel source)
   {
      this.source = source;      
   }
   
   public final int lookupWithToken(int    requestKey,
                                    int    requestToken,
                                    int    currentLevel,
                                    boolean isVoice,
                                    int[]  outTiming)
   {
      return(lookupFull(requestKey, -1, requestToken, currentLevel, isVoice, outTiming));
   }
   
   public final int lookupFull(int     requestKey,             
                               int     currentZone,
                               int     overrideToken,
                               int     currentLevel,
                               boolean isVoice,
                               int[]   outTiming)
   {
      int outVal = 0;
      boolean refresh = false;
      boolean wasValid = false;
      int duration = 0;
      
      // An override token of -1 never refreshes, so the call returns 0; otherwise a refresh
      // happens when the cache has lapsed or currentLevel is at least the cached level.
      if (overrideToken != -1) 
      {
         wasValid = isValid();
         refresh  = !wasValid || currentLevel >= cacheLevel;
      }
      
      if (refresh)
      {
         if (cacheValue != 0)
            clear();
         
         // scratch is one buffer shared by all instances; its duration is read right after this
         // call fills it.
         outVal = source.getRules().lookup(requestKey,  
                                           overrideToken, currentLevel, 
                                           isVoice,        scratch);
         if (outVal != 0)
         {          
            cacheValue = outVal;
            cacheKey   = (short)requestKey;
            cacheToken = currentZone;
            // Key and level are kept as shorts, so values outside the 16-bit range are truncated.
            cacheLevel = (short)currentLevel;
            
            if (isVoice)
            {
               duration = Integer.MAX_VALUE;
               expiry   = Integer.MAX_VALUE;
            }
            else
            {
               duration = scratch[0];
               // Example: elapsed 1000 and duration 250 give expiry 1250; isValid holds while
               // elapsed stays below 1250.
               expiry = (int)(source.getElapsedTime() + duration);
            }
            
            if (outTiming != null)
               outTiming[0] = duration;
         }
      }
      
      return(outVal);
   }
   
   public final int lookupDefault(int key, int overrideToken)
   {
      return(lookupWithToken(key, overrideToken, 2, false, null));
   }
   
   public final int lookupById(int    id,
                               int    currentLevel,
                               boolean isVoice,
                               int[]  outTiming)
   {
      SoundEntry entry;
      int        outVal;
      int        channel;
      
      outVal = 0;
      entry = source.getRules().getEntry(id);
      if (entry != null)
      {
         channel = entry.getChannelId();
         // The entry's id becomes the cached token and its sound index becomes the override token.
         outVal = lookupFull(channel, id, entry.getSoundIndex(), currentLevel, isVoice, outTiming);
      }
      
      return(outVal);
   }
   
   public final int lookupSimple(int id)
   {
      return(lookupById(id, 2, false, null));
   }
   
   public void clear()
   {
      if (cacheValue != 0)
      {
         source.getRules().release(cacheKey, cacheValue);
         cacheValue = 0;
      }
   }
   
   public final boolean isValid()
   {
      return(
             cacheValue != 0 && 
             source.getElapsedTime() < expiry
            );
   }
   
   public final int getToken()
   {
      return(cacheToken);
   }
   
   public final boolean isPending()
   {
      return(isValid());
   }
   
   public final int getType()
   {
      return(getToken());
   }
}
