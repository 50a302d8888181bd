/*
 * Filter that accepts only Named objects whose tag is not null.
 */
package com.nornetor.tag;

import com.nornetor.core.util.Filter;

public class PresentNameMatcher extends Filter {
  @Override
  public boolean accepts(Object o) {
    return o instanceof Named && ((Named)o).getTag() != null;
  }
  
}
