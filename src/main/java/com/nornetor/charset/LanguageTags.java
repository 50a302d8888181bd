package com.nornetor.charset;

import com.nornetor.tag.TagUtil;
import com.nornetor.c.text.StringUtil;

public class LanguageTags {
  public LanguageTags() { }
  
  public static String toLanguage(String lang) {
    // Keeps the first two characters. Input shorter than two throws.
    if (lang.length() == 2) return lang;
    return lang.substring(0, 2);
  }

  /** Eg extract the 'US' in 'en-US' */
  public static String regionOf(String hyphenatedTags) {
    // Only the five-character form carries a region. The separator at index 2 is not checked.
    if (hyphenatedTags.length() != 5) return null;
    return hyphenatedTags.substring(3, 5);
  }
  
  /** Check that the given language/region co-occurrence is valid. */
  public static boolean isValidTag(String tag) {
    final int length = tag.length();
    
    boolean valid = false;
    
    // Accepts "en", "en-US" or "en_US": lowercase language, then uppercase region.
    if (length == 2) {
      valid = isLowerPair(tag);
    }
    else if (length == 5) {
      final char cs = tag.charAt(2);
      
      if (cs == '-' || cs == '_') {
        String lang = tag.substring(0, 2);
        valid = isLowerPair(lang);
        
        if (valid) {
          String region = tag.substring(3, 5);
          valid = isUpperPair(region);
        }
      }
    }
    
    return valid;
  }
  
  //----------------------------------------
  // Utils
  //----------------------------------------
  
  public static final boolean isLowerPair(String s) {
    return s.length() == 2 && Character.isLowerCase(s.charAt(0)) &&
    Character.isLowerCase(s.charAt(1));
  }
  
  public static final boolean isUpperPair(String s) {
    return s.length() == 2 && Character.isUpperCase(s.charAt(0)) &&
    Character.isUpperCase(s.charAt(1));
  }
  
  /**
   * Take a substring of any length > 1, testing that the first pair of
   * characters and/or the last pair of characters are capitalised.
   * @return A capitalised pair found in the given string, else null
   */
  public static final String extractRegion(String s) {
    String region = null;
    
    final int length = s.length();
    
    // Eg "US" and "USA" give "US", "xUS" gives "US", and "Us" gives null. A leading pair wins over
    // a trailing one.
    if (length < 2) return null;

    char c1 = s.charAt(0);
    char c2 = s.charAt(1);
    
    // Look for a leading region code
    
    if (Character.isUpperCase(c1) && Character.isUpperCase(c2)) {
      // Take the first pair
      
      region = length != 2 ? s.substring(0, 2) : s;
    }
    
    else {
      // Try any suffixed region code
      
      c1 = s.charAt(length - 2);
      c2 = s.charAt(length - 1);
      
      if (Character.isUpperCase(c1) && Character.isUpperCase(c2)) {
        region = s.substring(length - 2);
      }
    }
    
    return region;
  }

  /**
   * The string representations here are a mix of the IETF language tag
   * convention and something different (because lowercase for language,
   * uppercase for region).
   */
  public static final String joinIfValid(String lang, String region) {
    if (!isLowerPair(lang)) return null;
    // region may be any string with an uppercase pair at either end.
    region = LanguageTags.extractRegion(region);
    if (region == null) return null;
    
    return join(lang, region);
  }
  
  public static final String joinOrDefault(String lang, String region) {
    String joined = joinIfValid(lang, region);
    // When either part is invalid, falls back to plain "en" and drops any region.
    return joined == null ? "en" : joined;
  }
  
  public static final String toTag(String lang, String region) {
    return joinOrDefault(lang, region);
  }

  public static final String join(String lang, String region) {
    return region == null ? lang : lang + "-" + region;
  }

  /**
   * Up to 4 characters is supported by TagUtil.
   */
  public static int tagCode(String hyphenatedTags) {
    final int length = hyphenatedTags.length();
    
    // Returned unchanged for any length other than 2 or 5.
    int tag = 0x23232323;
    
    if (length == 5) {
      String lang = toLanguage(hyphenatedTags);
      String region = regionOf(hyphenatedTags);
      // Eg "en-US" packs as "enUS". The separator is dropped.
      tag = TagUtil.tagFromString(lang + region);
    }
    else if (length == 2) {
      String lang = toLanguage(hyphenatedTags);
      // "__" marks the absence of a region, and tagToString turns it back into a bare language.
      tag = TagUtil.tagFromString(lang + "__");
    }
    
    return tag;
  }
  
  public static String tagToString(int tagCode) {
    // Expects the four-character layout built by tagCode.
    String s = TagUtil.tagToString(tagCode);
    String lang = s.substring(0, 2);
    String region = s.substring(2, 4);
    
    return !region.equals("__") ? LanguageTags.join(lang, region) : lang;
  }

  //----------------------------------------
  // HyphenTags
  //----------------------------------------

  /**
   * @return A variable length array
   */
  public static String[] splitTags(String hyphenatedTags) {
    // Splits on spaces, not on hyphens.
    return StringUtil.split(hyphenatedTags, ' ', false);
  }

  /**
   * @param hyphenatedTags Eg 'en-US'
   * @return Exact match, else the closest parent tag found
   */
  public static final String firstMatch(String[] hyphenatedTagsIn,
    String hyphenatedTags)
  {
    String[] found = filterTags(hyphenatedTagsIn, hyphenatedTags);
    
    // The longest match comes first because filterTags walks from the tag towards its parents.
    return found != null && found.length != 0 ? found[0] : null;
  }
  
  public static final String parentTag(String hyphenTags) {
    String parent = null;
    int n = hyphenTags.length();
    // Chain: "en-US" to "en", "en" to the empty string, and anything shorter to null, which ends
    // the filterTags walk.
    if (n > 2) parent = hyphenTags.substring(0, 2);
    else if (n == 2) parent = "";
    return parent;
  }
  
  /**
   * @param hyphenatedTags Eg 'en-US'
   * @return The tag and those of its parents that are found, longest first,
   * or null if none
   */
  public static final String[] filterTags(String[] hyphenatedTagsIn,
    String hyphenatedTags)
  {
    // Try the given pattern first
    
    int iFound = 0;
    // The walk visits at most three levels (tag, language, empty string), so three slots suffice.
    String[] tags = new String[3];

    String s = hyphenatedTags;
    
    while (s != null) {
      if (StringUtil.indexOf(hyphenatedTagsIn, s) != -1) {
        tags[iFound++] = s;
      }
      
      s = parentTag(s);
    }
    
    final String[] filteredTags;
    
    if (iFound == 0) {
      filteredTags = null;
    }
    else if (iFound == tags.length) {
      // Returned without copying when all three levels matched.
      filteredTags = tags;
    }
    else {
      filteredTags = new String[iFound];
      System.arraycopy(tags, 0, filteredTags, 0, iFound);
    }
    
    return filteredTags;
  }
}
