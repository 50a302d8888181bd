/*
 * A pooled pointer sample holding a pointer key, x and y values, an extra value and a source
 * index; InputManager fills it and sets target during dispatch.
 */
package com.nornetor.input.event;

import com.nornetor.c.pool.PooledObject;

public class PointerEvent extends PooledObject {

  /**
   * The track this event was applied to; set in dispatchEvent.
   */
  PointerTrack target;
  int sourceIndex;
  int pointerKey;
  float deltaX;
  float deltaY;
  int extra;
  
  public final PointerTrack getTarget () { return target;}

  public final PointerTrack getTrack () { return target;}
    
  public final int getSourceIndex () { return sourceIndex;}
}
