/*
 * Holds a sink and a current value for a Cursor, leaving seek, next and count to subclasses.
 * measure asks the sink about the stored value, so setSource must be called before it.
 */
package com.nornetor.c.iter;

import com.nornetor.core.util.AbstractSink;

public abstract class CursorBase implements Cursor
{
  private AbstractSink source;
  private Object value;

  @Override
  public void setSource (final AbstractSink result)
  {
    source = result;
  }

  @Override
  public void assign (final Object value)
  {
    setValue(value);
  }

  @Override
  public void setValue (final Object value)
  {
    this.value = value;
  }

  @Override
  public final int measure ()
  {
    return source.measure(value);
  }
}
