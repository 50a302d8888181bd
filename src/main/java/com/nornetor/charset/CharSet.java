package com.nornetor.charset;

/**
 * An immutable 'set' of characters
 */
public abstract class CharSet {
  /**
   * @return The summed sizes of the given sets.
   */
  public static int totalLength(CharSet[] parts) {
    // Every part must be non-null. An empty array gives 0.
    int totalLength = 0;
    
    for (int i = 0; i < parts.length; i++) {
      totalLength += parts[i].size();
    }
    
    return totalLength;
  }
  
  /**
   * index is expected in 0 to size() - 1.
   */
  public abstract char charAt(int index);
  
  public abstract int size();
  
  //----------------------------------------
  // CharSet
  //----------------------------------------
  
  /**
   * @return -1 if not found
   */
  public abstract int indexOf(char c);
}
