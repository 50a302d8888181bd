/*
 * Filter that accepts objects whose tagCode equals a fixed code that no method here changes.
 */
package com.nornetor.tag;

import com.nornetor.core.util.Filter;

public class TagCodeMatcher extends Filter {
  private int tagCode = 0x23232323;
  
  @Override
  public final boolean accepts(Object o) {
    return ((Tagged)o).tagCode() == tagCode;
  }
}
