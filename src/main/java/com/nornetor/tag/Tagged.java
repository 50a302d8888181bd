package com.nornetor.tag;

/**
 * A type of object which can be compared with a {@linkplain #tagCode()}
 */
public interface Tagged {
  /**
   * Lookups in TagUtil and TagCodeMatcher match this value by plain equality.
   */
  public int tagCode();
}
