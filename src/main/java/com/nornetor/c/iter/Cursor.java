/*
 * A Binding that can also step through children of its value. A tree walk calls count, then seek
 * and next once for each child.
 */
package com.nornetor.c.iter;

public interface Cursor extends Binding
{
  public void seek (int index);

  public void next ();

  public int count ();
}
