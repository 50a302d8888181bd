/*
 * Finds objects by their string tag in arrays or ObjectArray lists, matching with
 * StringUtil.matchesMode under a mode the caller passes. Index searches return the first match or
 * -1, and the find methods turn that index into the element or null. The collect methods append
 * every match, every object with a tag, or every tag string to a result list, in list order.
 */
package com.nornetor.tag;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.text.StringUtil;

/**
 * Utility methods for locating objects based on exposed name tag. Returns null
 * if none found.
 */
public abstract class TagSearch {
  public static int indexOfNamed(Named[] nameable, String name, int mode) {
    for (int i = 0; i < nameable.length; i++) {
      // Null slots are skipped, so arrays with gaps are allowed.
      if (nameable[i] == null) continue;
      if (StringUtil.matchesMode(nameable[i].getTag(), name, mode)) return i;
    }
    return 
      -1;
  }
  
  public static Named findNamed(Named[] nameable, String name, int mode) {
    int index = indexOfNamed(nameable, name, mode);
    return index == -1 ? null : nameable[index];
  }
  
  public static int indexOfNamedIn(ObjectArray list, String name, int mode) {
    final int count = list.size();
    for (int i = 0; i < count; i++) {
      Object o = list.get(i);

      // Entries that are not Named, nulls included, fail instanceof and are skipped.
      if (o instanceof Named && StringUtil.matchesMode(((Named)o).getTag(), name, mode)) {
        return i;
      }
    }

    return -1;
  }
  
  public static Named findNamedIn(ObjectArray list, String name, int mode) {
    int index = indexOfNamedIn(list, name, mode);
    // The cast holds because indexOfNamedIn only returns the index of a Named entry.
    return index == -1 ? null : (Named)list.get(index);
  }

  /**
   * Using the given matching criteria (same string matching conventions as
   * elsewhere), select elements with matching tag out of a given list.
   */
  public static void collectNamed(ObjectArray list, String name, int mode,
    ObjectArray resultList)
  {
    // Appends without clearing resultList, so its earlier contents stay and repeated calls add
    // duplicates.
    final int count = list.size();
    for (int i = 0; i < count; i++) {
      Object o = list.get(i);

      if (o instanceof Named && StringUtil.matchesMode(((Named)o).getTag(), name, mode)) {
        resultList.add(o);
      }
    }
  }

  public static void collectPresent(ObjectArray list, ObjectArray resultList) {
    final int count = list.size();
    for (int i = 0; i < count; i++) {
      Object o = list.get(i);
      if (o instanceof Named && ((Named)o).getTag() != null) resultList.add(o);
    }
  }

  /**
   * Adds the tag strings, not the objects, and skips null tags.
   */
  public static void collectNames(ObjectArray list, ObjectArray resultList) {
    final int count = list.size();
    for (int i = 0; i < count; i++) {
      Object o = list.get(i);
      
      if (o instanceof Named) {
        String name = ((Named)o).getTag();
        if (name != null) resultList.add(name);
      }
    }
  }
}
