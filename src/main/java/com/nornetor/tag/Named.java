/*
 * Gives an object a string tag; the matchers and searches treat a null tag as no tag.
 */
package com.nornetor.tag;

public interface Named {
  public String getTag();
}
