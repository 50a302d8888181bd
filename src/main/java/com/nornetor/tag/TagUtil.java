package com.nornetor.tag;

import com.nornetor.array.ObjectArray;

public abstract class TagUtil {
  /**
   * Pads on the left with spaces to four characters, eg "en" becomes "  en". Characters past the
   * fourth are ignored.
   */
  public static int tagFromString(String s) {
    while (s.length() < 4) s = " " + s;
    return packTag(s.charAt(0), s.charAt(1), s.charAt(2), s.charAt(3));
  }
  
  public static String tagToString(int tag) {
    // Reverses packTag only for characters below 256, since each byte is masked.
    return "" + (char)(tag >>> 24 & 0xFF) +
      (char)(tag >>> 16 & 0xFF) + (char)(tag >>> 8 & 0xFF) + (char)(tag & 0xff);
  }
  
  public static int packTag(char c1, char c2, char c3, char c4) {
    // No masking here: a char above 0xFF spills into the neighbouring byte.
    return c1 << 24 | c2 << 16 | c3 << 8 | c4;
  }
  
  /**
   * Given a tag code, retrieve a particular character of the encoded string.
   */
  public static char tagCharAt(int tagCode, int characterIndex) {
    // Index 0 is the most significant byte, the same order packTag uses.
    return (char)((tagCode >> ((3 - characterIndex) * 8)) & 0xff);
  }

  public static int highHalf(int arg) { return arg >>> 16; }
  
  public static int lowHalf(int arg) { return arg & 0xffff; }
  
  /**
   * low must fit in 16 bits or it overlaps high.
   */
  public static int packHalves(int high, int low) { return (high << 16) | low; }
  
  /**
   * Given a tag prefix (two characters) and a number between 0 and 99, create
   * a tag code encoding both.
   */
  public static int packDecimal(char c0, char c1, int decimal) {
    // Eg ('a', 'b', 7) packs "ab07". Values outside 0 to 99 give non-digit characters.
    return packTag(c0, c1, (char)(decimal / 10 + '0'), (char)(decimal % 10 + '0'));
  }
  
  /**
   * Replaces the two-digit decimal suffix encoded in a tag code, keeping its
   * first two characters.
   */
  public static int setTagSuffix(int tag, int num) {
    return packDecimal(TagUtil.tagCharAt(tag, 0), TagUtil.tagCharAt(tag, 1), num);
  }
  
  public static int indexedTag(int baseTag, int index) {
    return setTagSuffix(baseTag, index);
  }

  public static int[] fillTags(int baseTag, int startNum, int[] arr) {
    // Suffixes run from startNum upward. The array is filled in place and returned.
    for (int i = 0; i < arr.length; i++) arr[i] = setTagSuffix(baseTag, startNum + i);
    return arr;
  }
  
  /**
   * Find an object whose code matches the given id.
   * @param fromIndex The index in {@code array} to start at. Elements with lower
   * indices are skipped.
   * @return The index of the object, or {@code -1} if not found.
   */
  public static int indexOfId(Tagged[] array, int tagCode, int fromIndex) {
    for (int i = fromIndex; i < array.length; i++) {
      // Null slots are skipped.
      if (array[i] != null && array[i].tagCode() == tagCode) return i;
    }
    return -1;
  }
  
  public static Tagged findById(Tagged[] array, int tagCode) {
    int index = indexOfId(array, tagCode, 0);
    return index == -1 ? null : array[index];
  }
  
  public static int indexOfIdIn(ObjectArray list, int tagCode) {
    final int count = list.size();
    for (int i = 0; i < count; i++) {
      // Elements must be Tagged or null, or the cast throws.
      Tagged tg = (Tagged)list.get(i);
      if (tg != null && tg.tagCode() == tagCode) return i;
    }

    return -1;
  }
  
  public static Tagged findIdIn(ObjectArray list, int tagCode) {
    int index = indexOfIdIn(list, tagCode);
    return index == -1 ? null : (Tagged)list.get(index);
  }
}
