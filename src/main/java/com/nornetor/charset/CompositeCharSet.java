/*
 * Joins several CharSets end to end into one indexed set: a global index is found by walking the
 * parts and subtracting the sizes of the parts before it.
 */
package com.nornetor.charset;

public class CompositeCharSet extends CharSet {
  private final CharSet[] parts;
  private final int size;

  public CompositeCharSet(CharSet[] parts) {
    this.parts = parts;
    // The total size is summed once here, so a part's size must not change later.
    this.size = CharSet.totalLength(parts);
  }
  
  //----------------------------------------
  // CharSet
  //----------------------------------------

  @Override
  public final int size() { return size; }
  
  @Override
  public char charAt(int index) {
    // Stays 0 if the index falls outside every part, so an out-of-range index returns the zero
    // char instead of throwing.
    char c = 0;

    int iStart = 0;

    for (int i = 0; i < parts.length; i++) {
      CharSet cs = parts[i];

      final int size = cs.size();

      // For parts of sizes 3 and 2, index 4 fails the first part (0..2), iStart becomes 3, and it
      // hits the second part at local index 1.
      if (index >= iStart && index < iStart + size) {
        c = cs.charAt(index - iStart);
        break;
      }
      else iStart += size;
    }

    return c;
  }

  @Override
  public int indexOf(char test) {
    int iStart = 0;
    for (int i = 0; i < parts.length; i++) {
      CharSet cs = parts[i];

      int p = cs.indexOf(test);
      // The first part holding the char wins, so a char in several parts reports its earliest
      // global index.
      if (p != -1) return iStart + p;

      iStart += cs.size();
    }

    return -1;
  }
}
