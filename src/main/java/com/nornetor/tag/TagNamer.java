/*
 * Maps integer codes to names and labels; getString and getLabel default to those two lookups.
 */
package com.nornetor.tag;

public interface TagNamer {
  public String tagName(int code);
  
  public String tagLabel(int code);

  /** The display name, never null. */
  public default String getString(int code) {
    return tagName(code);
  }

  public default String getLabel(int code) {
    return tagLabel(code);
  }
  
}
