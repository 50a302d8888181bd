package com.nornetor.charset;

/**
 * A compact CharSet representation for sets of sequential characters.
 */
public class RangeCharSet extends CharSet {
  private final char start;
  private final char end;
  private final int size;

  /**
   * @param rangeStart The first character in the range.
   * @param rangeEnd The last character in the range - INCLUSIVE.
   */
  public RangeCharSet(char rangeStart, char rangeEnd) {
    this.start = rangeStart;
    this.end = rangeEnd;
    // Inclusive bounds: 'a' to 'z' gives 26. An end below the start gives zero or a negative size.
    this.size = this.end - this.start + 1;
  }
  
  //----------------------------------------
  // CharSet
  //----------------------------------------

  @Override
  public final int size() { return size; }
  
  @Override
  public final char charAt(int index) { return (char)(start + index); }
  
  @Override
  public final int indexOf(char test) {
    final int index = test - start;
    return index < 0 || index >= size ? -1 : index;
  }
}
