package com.nornetor.charset;

/**
 * A sink to which language tags are sent
 */
public interface TagSink {
  public void onTags(String[] tags);
  
  /**
   * One string with its tags joined by hyphens, eg en-US.
   */
  public void onTag(String hyphenatedTags);
}
