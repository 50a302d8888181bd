/*
 * Receives dispatched events; startLoad runs only for events that accepts approves.
 */
package com.nornetor.input.event;

import com.nornetor.c.pool.PooledObject;

public interface EventHandler {

  public void startLoad ( PooledObject po);
  
  public boolean accepts ( PooledObject po);
}
