/*
 * Serves a CharSet straight from a char array: an index is an array slot, and a lookup hands the
 * array to ArrayUtil.indexOf.
 */
package com.nornetor.charset;

import com.nornetor.array.ArrayUtil;

public class ArrayCharSet extends CharSet {
  private final char[] chars;
  
  /**
   * The array is stored as given, not copied, so later writes to it show through this set.
   */
  public ArrayCharSet(char[] chars) { this.chars = chars; }
  
  //----------------------------------------
  // CharSet
  //----------------------------------------

  @Override
  public int size() { return chars.length; }
  
  @Override
  public final char charAt(int index) { return chars[index]; }
  
  @Override
  public final int indexOf(char c) {
    return ArrayUtil.indexOf(chars, c);
  }
}
