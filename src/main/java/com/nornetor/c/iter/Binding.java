package com.nornetor.c.iter;

import com.nornetor.core.util.AbstractSink;

/**
 * A value slot measured by an AbstractSink; see measure for the descent rule.
 */
public interface Binding
{
  public void setSource (AbstractSink result);

  public void assign (Object value);

  public void setValue (Object value);

  /**
   * Lets the source measure the current value. A result of zero lets a walk descend into the children.
   */
  public int measure ();
}
