/*
 * A filter that casts each candidate to EventHandler and keeps it when that handler accepts the
 * event stored by setEvent, so setEvent must come first.
 */
package com.nornetor.input.event;

import com.nornetor.c.pool.PooledObject;
import com.nornetor.core.util.Filter;

public class EventMatcher extends Filter {

  private PooledObject event;
  
  public void setEvent ( PooledObject newEvent) { event = newEvent;}
  
  @Override
  public final boolean accepts ( Object candidate) {
    EventHandler h = (EventHandler)candidate;
    return h.accepts (event);
  }
}
