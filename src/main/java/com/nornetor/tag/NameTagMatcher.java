/*
 * Filter that accepts Named objects whose tag matches the stored text under the stored mode value;
 * text stays null until setTagAndText is called.
 */
package com.nornetor.tag;

import com.nornetor.core.util.Filter;
import com.nornetor.c.text.StringUtil;

public class NameTagMatcher extends Filter {
  private int tagValue;
  
  private String text = null;
  
  public void setTagAndText(int tagValue, String text) {
    this.tagValue = tagValue;
    this.text = text;
  }
  
  @Override
  public final boolean accepts(Object o) {
    if (!(o instanceof Named)) return false;

    return StringUtil.matchesMode(((Named)o).getTag(), text, tagValue);
  }
}
