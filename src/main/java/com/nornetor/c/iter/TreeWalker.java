package com.nornetor.c.iter;

import com.nornetor.core.util.AbstractSink;
import com.nornetor.c.stack.ObjectStack;

public class TreeWalker
{
  private static int depth = 0;

  private static final ObjectStack pool = new ObjectStack(32, 32);

  public static final boolean isFlagA (final int flags)
  {
    return (flags & 1) != 0;
  }

  public static final boolean isFlagB (final int flags)
  {
    return (flags & 2) != 0;
  }

  /**
   * Binds the cursor to result and walks from inputValue. Afterwards it clears the cursor value so
   * the cursor no longer holds the input.
   */
  public static Object walk (final AbstractSink result, final Cursor cursor, final Object inputValue)
  {
    cursor.setSource(result);
    cursor.assign(inputValue);
    walkChildren(cursor);

    // Dereference the input value before collecting the result.
    cursor.setValue(null);

    return result.getResult();
  }

  /**
   * Depth-first walk. The first nonzero status stops the remaining siblings and is returned up
   * through every level. Each child is visited between seek and next.
   */
  protected static int walkChildren (final Cursor cursor)
  {
    // Measure value().
    int status = cursor.measure();

    // Zero lets the walk descend into the children.
    if (status == 0) {
      // Seek into the source value.
      final int childCount = cursor.count();
      if (childCount > 0) {
        for (int child = 0; child < childCount && status == 0; child++) {
          cursor.seek(child);
          status = walkChildren(cursor);
          cursor.next();
        }
      }
    }//endif: status == 0.

    return status;
  }
}
