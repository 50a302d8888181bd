/*
 * Static helpers for searching, copying, converting, filling, shifting and comparing arrays, most
 * of them working on a range given as a start index plus a count, with bounds left to the JVM's
 * own index checks. Typed copies flow in layers: cloneArray and copyIntoTyped pick or make a
 * target array, copyTyped dispatches on the ArrayUtils type codes of source and target, and the
 * mixed-type pairs go through the convertCopy methods on the shared instance. copyConverted
 * follows the same dispatch pattern but maps each element through a caller-supplied ValueConverter
 * in the convertRange family. The only shared state is the static instance field used by that
 * dispatch.
 */
package com.nornetor.array;

import com.nornetor.packing.ArrayUtils;
import com.nornetor.packing.ValueConverter;

/**
 * Array utilities: searching, copying, converting, filling, arithmetic and
 * comparison.
 * @see ArrayUtils
 */
public class ArrayUtil {
  /**
   * Shared object through which copyTyped reaches the non-static convertCopy methods; the
   * protected constructor leaves subclasses as the only other way to make one.
   */
  static public ArrayUtil instance = new ArrayUtil();

  protected ArrayUtil() {
  }

  // ----------------------------------------------------------------------
  // Identity
  // ----------------------------------------------------------------------

  /**
   * Returns the index of the first element in <code>list</code> which is the
   * same instance as <code>searchFor</code>. Unlike List.indexOf, which uses
   * searchFor.equals(list.get(i)), it uses searchFor == list.get(i).
   */
  static public int indexOfIdentity(Object[] list, Object searchFor, int startAt, int length) {
    // The range is [startAt, startAt + length); a length of zero or less returns -1 without
    // reading the array, and because the test is ==, a null searchFor is matched by null slots.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      if (list[i] == searchFor)
        return i;
    return -1;
  }

  /**
   * Searches the whole array; a null list throws NullPointerException when list.length is read.
   */
  static public int indexOfIdentity(Object[] list, Object searchFor) {
    return indexOfIdentity(list, searchFor, 0, list.length);
  }

  /**
   * Finds the first null slot, for example a free entry; returns -1 when every slot is filled.
   */
  static public int indexOfNull(Object[] list) {
    return indexOfIdentity(list, null, 0, list.length);
  }

  // ----------------------------------------------------------------------
  // Equality
  // ----------------------------------------------------------------------

  static public int indexOf(int[] list, int searchFor, int startAt, int length) {
    // The range is [startAt, startAt + length); for example list {4, 7, 7}, searchFor 7, startAt
    // 0, length 3 returns 1, the first match.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      if (list[i] == searchFor)
        return i;
    return -1;
  }

  static public int indexOf(int[] list, int value) {
    return indexOf(list, value, 0, list.length);
  }

  /**
   * Same range search as the int form, for char arrays.
   */
  static public int indexOf(char[] list, char value, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      if (list[i] == value)
        return i;
    return -1;
  }

  static public int indexOf(char[] list, char value) {
    return indexOf(list, value, 0, list.length);
  }

  /**
   * Returns the index of the first element in <code>list</code> for which
   * <code>searchFor</code> returns true from its
   * <code>equals(object)</code> method.
   * @param list The list to search through.
   * @param searchFor element to search for.
   * @param startAt position in list to start at.
   * @param length number of elements to look at.
   * @return index of element in list or -1 if not found.
   */
  static public int indexOfEqual(Object[] list, Object searchFor, int startAt, int length) {
    // equals is called on searchFor with the element as argument, so null elements are tolerated
    // but a null searchFor throws NullPointerException once the range is non-empty.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      if (searchFor.equals(list[i]))
        return i;
    return -1;
  }

  static public int indexOfEqual(Object[] list, Object searchFor) {
    return indexOfEqual(list, searchFor, 0, list.length);
  }

  /**
   * Same search as indexOfEqual, but each element is read through list.get(i); removeDuplicates
   * relies on it to look only at the part of the range before the current index.
   */
  static public int indexOfEqualList(ObjectArray list, Object searchFor, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      if (searchFor.equals(list.get(i)))
        return i;
    return -1;
  }

  // ---------------------------------------------------------------------
  // Helper methods copying to flat arrays
  // ---------------------------------------------------------------------

  static public int flattenInto(Object[][] list, Object[] destination) {
    // pos is both the write position in destination and, at the end, the number of elements
    // copied; for rows of lengths 2 and 3 it copies to 0..1 and 2..4 and returns 5. destination
    // must hold at least totalLength(list) elements, and a null row throws NullPointerException.
    int pos = 0;
    for (int i = 0; i < list.length; i++) {
      Object[] next = list[i];
      System.arraycopy(next, 0, destination, pos, next.length);
      pos += next.length;
    }

    return pos;
  }

  /**
   * Copy a range from one array to another and return the target. The copy is
   * only attempted if the amount is positive, so the arrays can be null when
   * the amount is 0.
   */
  static public Object[] copyRange(Object[] source, int sourceOffset, Object[] target, int targetOffset,
      int length) {
    // A zero or negative length skips System.arraycopy entirely, which is why null arrays are
    // accepted in that case.
    if (length > 0)
      System.arraycopy(source, sourceOffset, target, targetOffset, length);
    return target;
  }

  /**
   * Copies as many elements as both arrays hold from source into the target
   * and returns the target. If source is null, the target is returned
   * unchanged.
   */
  static public Object[] copyInto(Object[] source, Object[] target) {
    if (source != null) {
      // The copy is cut to the shorter array, so a 5-element source into a 3-element target copies
      // the first 3 and leaves the target's length alone.
      return copyRange(source, 0, target, 0, Math.min(source.length, target.length));
    }
    return target;
  }

  static public int[] copyInto(int[] source, int[] target) {
    // Unlike copyInto2, this form never allocates: it copies min(source.length, target.length)
    // elements into the given target.
    if (source != null) {
      System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }
    return target;
  }

  static public float[] copyInto(float[] source, float[] target) {
    if (source != null) {
      System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }
    return target;
  }

  static public Object cloneArray(Object source) {
    // The clone gets the source's ArrayUtils type code and length, and since that length matches,
    // copyIntoTyped fills this new array rather than making another.
    if (source == null)
      return null;
    int size = ArrayUtils.lengthOf(source);
    return copyIntoTyped(source, ArrayUtils.newArray(ArrayUtils.typeCodeOf(source), size));
  }

  static public int[] cloneArray(int[] source) {
    // The cast holds as long as ArrayUtils.newArray returns an int[] for the type code of an int[]
    // source.
    return (int[]) cloneArray((Object) source);
  }

  /**
   * Copies the array into an array created by
   * ArrayUtils.newArray(toSize, length of array), or returns null if the array
   * is null.
   */
  static public Object resizeArray(Object array, int toSize) {
    return (array == null) ? null : copyIntoTyped(array, ArrayUtils.newArray(toSize, ArrayUtils
        .lengthOf(array)));
  }

  /**
   * Copies the non-null elements of the source range to the target, packed
   * together, and returns how many were copied.
   */
  static public int copyNonNull(Object[] target, int targetOffset, Object[] source, int sourceOffset,
      int length) {
    // count is the next write offset in target as well as the result, so non-null elements end up
    // packed: source {a, null, b} gives target a, b and returns 2. countNonNull over the same
    // range tells how much room target needs.
    int count = 0;
    for (int i = 0; i < length; i++) {
      Object next = source[sourceOffset + i];
      if (next != null)
        target[targetOffset + count++] = next;
    }
    return count;
  }

  static public int countNonNull(Object[] source, int sourceOffset, int length) {
    // Counts over [sourceOffset, sourceOffset + length); countNonNull gives the number of slots
    // copyNonNull will write for the same range.
    int stop = sourceOffset + length;
    int count = 0;
    for (int i = sourceOffset; i < stop; i++)
      if (source[i] != null)
        count++;
    return count;
  }

  // ----------------------------------------------------------------------------
  // Copying
  // ----------------------------------------------------------------------------

  static public byte[] copyInto(byte[] source, byte[] target) {
    // The target is reused only when its length equals the source's; otherwise, or when it is
    // null, a new exact-length array is made. Callers must keep the returned array, since a
    // 4-element target with a 3-element source is left untouched and a new array is returned.
    byte[] result = null;

    if (source == null)
      result = null;
    else {
      int length = source.length;
      result = target;
      if (target == null || target.length != length)
        target = result = new byte[length];
      System.arraycopy(source, 0, target, 0, length);
    }
    return result;
  }

  /**
   * Same rule as the byte form: reuse a same-length target, otherwise allocate, and null in gives
   * null out.
   */
  static public short[] copyInto(short[] source, short[] target) {
    short[] result = null;

    if (source == null)
      result = null;
    else {
      int length = source.length;
      result = target;
      if (target == null || target.length != length)
        target = result = new short[length];
      System.arraycopy(source, 0, target, 0, length);
    }
    return result;
  }

  /**
   * Unlike copyInto(int[], int[]), which truncates to the shorter array, this form makes the
   * result exactly as long as the source.
   */
  static public int[] copyInto2(int[] source, int[] target) {
    int[] result = null;

    if (source == null)
      result = null;
    else {
      int length = source.length;
      result = target;
      if (target == null || target.length != length)
        target = result = new int[length];
      System.arraycopy(source, 0, target, 0, length);
    }
    return result;
  }

  /**
   * float counterpart of copyInto2(int[], int[]), with the same reuse-or-allocate rule.
   */
  static public float[] copyInto2(float[] source, float[] target) {
    float[] result = null;

    if (source == null)
      result = null;
    else {
      int length = source.length;
      result = target;
      if (target == null || target.length != length)
        target = result = new float[length];
      System.arraycopy(source, 0, target, 0, length);
    }
    return result;
  }

  /**
   * Copies into the passed array, or a new one if there is a length difference.
   * Returns the result or null if source is null.
   */
  static public Object copyIntoTyped(Object source, Object target) {
    // A target of different length, or none, is replaced by a new array with the source's type
    // code, not the target's, so the result can differ in type from a passed target only when
    // lengths differ. The whole source is then copied from index 0 through copyTyped.
    return (source == null) ? null : copyTyped(
        source,
        0,
        (target == null || ArrayUtils.lengthOf(target) != ArrayUtils.lengthOf(source)) ? ArrayUtils
            .newArray(ArrayUtils.typeCodeOf(source), ArrayUtils.lengthOf(source)) : target,
        0,
        ArrayUtils.lengthOf(source));
  }

  // Type codes: 0 byte[], 1 short[], 2 int[], 4 float[]
  static public Object copyTyped(Object source, int sourcePos, Object target, int targetPos, int size) {
    // Each of the four source codes has a case for each of the four target codes; a same-type pair
    // uses System.arraycopy, and any other code falls through both switches and returns the target
    // unchanged.
    int sourceType = ArrayUtils.typeCodeOf(source);
    int targetType = ArrayUtils.typeCodeOf(target);
    switch (sourceType) {
      case 0:
        switch (targetType) {
          case 0:
            System.arraycopy((byte[]) source, sourcePos, (byte[]) target, targetPos, size);
            break;
          case 2:
            instance.convertCopy((byte[]) source, sourcePos, (int[]) target, targetPos, size);
            break;
          case 4:
            instance.convertCopy((byte[]) source, sourcePos, (float[]) target, targetPos, size);
            break;
          case 1:
            instance.convertCopy((byte[]) source, sourcePos, (short[]) target, targetPos, size);
            break;
        }
        break;
      case 2:
        switch (targetType) {
          case 0:
            instance.convertCopy((int[]) source, sourcePos, (byte[]) target, targetPos, size);
            break;
          case 2:
            System.arraycopy((int[]) source, sourcePos, (int[]) target, targetPos, size);
            break;
          case 4:
            instance.convertCopy((int[]) source, sourcePos, (float[]) target, targetPos, size);
            break;
          case 1:
            instance.convertCopy((int[]) source, sourcePos, (short[]) target, targetPos, size);
            break;
        }
        break;
      case 4:
        switch (targetType) {
          case 0:
            instance.convertCopy((float[]) source, sourcePos, (byte[]) target, targetPos, size);
            break;
          case 2:
            instance.convertCopy((float[]) source, sourcePos, (int[]) target, targetPos, size);
            break;
          case 4:
            System.arraycopy((float[]) source, sourcePos, (float[]) target, targetPos, size);
            break;
          case 1:
            instance.convertCopy((float[]) source, sourcePos, (short[]) target, targetPos, size);
            break;
        }
        break;
      case 1:
        switch (targetType) {
          case 0:
            instance.convertCopy((short[]) source, sourcePos, (byte[]) target, targetPos, size);
            break;
          case 2:
            instance.convertCopy((short[]) source, sourcePos, (int[]) target, targetPos, size);
            break;
          case 4:
            instance.convertCopy((short[]) source, sourcePos, (float[]) target, targetPos, size);
            break;
          case 1:
            System.arraycopy((short[]) source, sourcePos, (short[]) target, targetPos, size);
            break;
        }
        break;
    }
    return target;
  }

  /**
   * A narrow-to-wider copy keeps the sign: byte -1 becomes short -1, not 255. The loop advances
   * its own copies of sourcePos and targetPos, so the caller's values are untouched.
   */
  public void convertCopy(byte[] bytes, int sourcePos, short[] shorts, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      shorts[targetPos++] = (short) bytes[sourcePos++];
  }

  /**
   * Sign-extends each byte into an int, so byte -128 becomes -128.
   */
  public void convertCopy(byte[] bytes, int sourcePos, int[] ints, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      ints[targetPos++] = bytes[sourcePos++];
  }

  /**
   * Every byte value converts to float exactly.
   */
  public void convertCopy(byte[] bytes, int sourcePos, float[] floats, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      floats[targetPos++] = bytes[sourcePos++];
  }

  /**
   * The cast keeps only the low 8 bits: short 300 becomes byte 44, and short 200 becomes -56.
   */
  public void convertCopy(short[] shorts, int sourcePos, byte[] bytes, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      bytes[targetPos++] = (byte) shorts[sourcePos++];
  }

  /**
   * Widening copy, exact for every short value.
   */
  public void convertCopy(short[] shorts, int sourcePos, int[] ints, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      ints[targetPos++] = shorts[sourcePos++];
  }

  /**
   * Every short value converts to float exactly.
   */
  public void convertCopy(short[] shorts, int sourcePos, float[] floats, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      floats[targetPos++] = shorts[sourcePos++];
  }

  /**
   * The cast keeps only the low 8 bits of each int, so 256 becomes 0 and 255 becomes -1.
   */
  public void convertCopy(int[] ints, int sourcePos, byte[] bytes, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      bytes[targetPos++] = (byte) ints[sourcePos++];
  }

  /**
   * The cast keeps only the low 16 bits, so 65536 becomes 0 and 40000 becomes -25536.
   */
  public void convertCopy(int[] ints, int sourcePos, short[] shorts, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      shorts[targetPos++] = (short) ints[sourcePos++];
  }

  /**
   * ints whose magnitude exceeds 2^24 may be rounded to the nearest representable float, so
   * 16777217 becomes 16777216.0f.
   */
  public void convertCopy(int[] ints, int sourcePos, float[] floats, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      floats[targetPos++] = ints[sourcePos++];
  }

  /**
   * The float is first truncated toward zero to int (3.7f gives 3, -3.7f gives -3), then cut to 8
   * bits. Java clamps out-of-range floats to the int limits and maps NaN to 0, so 1e10f gives
   * Integer.MAX_VALUE and then byte -1.
   */
  public void convertCopy(float[] floats, int sourcePos, byte[] bytes, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      bytes[targetPos++] = (byte) (int) floats[sourcePos++];
  }

  /**
   * Same two steps as the byte form, ending with the low 16 bits of the truncated int.
   */
  public void convertCopy(float[] floats, int sourcePos, short[] shorts, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      shorts[targetPos++] = (short) (int) floats[sourcePos++];
  }

  /**
   * Truncates toward zero; values beyond the int range clamp to Integer.MIN_VALUE or MAX_VALUE,
   * and NaN becomes 0.
   */
  public void convertCopy(float[] floats, int sourcePos, int[] ints, int targetPos, int size) {
    int end = sourcePos + size;
    while (sourcePos < end)
      ints[targetPos++] = (int) floats[sourcePos++];
  }

  /**
   * Copies into the passed array, or a new one of the source's type and length
   * if the target is null. Returns the result or null if source is null.
   * Assumes source is an array of the passed type, and target is null or an
   * array of the passed type.
   */
  static public Object copyConverted(Object source, int sourceType, Object target, int targetType,
      ValueConverter c) {
    // A null target is replaced by an array of the source's type and length; the eight-argument
    // form then casts it according to targetType, and the whole source is converted starting at
    // index 0.
    return (source == null) ? null : copyConverted(
        source,
        0,
        sourceType,
        target == null ? ArrayUtils.newArray(ArrayUtils.typeCodeOf(source), ArrayUtils.lengthOf(source))
            : target,
        0,
        targetType,
        ArrayUtils.lengthOf(source),
        c);
  }

  /**
   * Converts size elements from source into target with the converter and
   * returns the target. Assumes source and target are arrays of the passed
   * types: 0 byte[], 1 short[], 2 int[], 4 float[], 66 int[] converted with
   * the scaled conversions.
   */
  static public Object copyConverted(Object source, int sourcePos, int sourceType, Object target,
      int targetPos, int targetType, int size, ValueConverter c) {

    // Every combination of codes 0, 1, 2 and 4 is handled, and each of those sources also has a 66
    // target through convertRangeScaled. Source 66 has only three targets: 66 through toRawInt, 2
    // through shiftRightBits and 4 through toFloatScaled. Any other pair leaves the target
    // unchanged and returns it.
    switch (sourceType) {
      case 0:
        switch (targetType) {
          case 0:
            convertRange((byte[]) source, sourcePos, (byte[]) target, targetPos, size, c);
            break;
          case 66:
            convertRangeScaled((byte[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 2:
            convertRange((byte[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 4:
            convertRange((byte[]) source, sourcePos, (float[]) target, targetPos, size, c);
            break;
          case 1:
            convertRange((byte[]) source, sourcePos, (short[]) target, targetPos, size, c);
            break;
        }
        break;
      case 1:
        switch (targetType) {
          case 0:
            convertRange((short[]) source, sourcePos, (byte[]) target, targetPos, size, c);
            break;
          case 66:
            convertRangeScaled((short[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 2:
            convertRange((short[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 4:
            convertRange((short[]) source, sourcePos, (float[]) target, targetPos, size, c);
            break;
          case 1:
            convertRange((short[]) source, sourcePos, (short[]) target, targetPos, size, c);
            break;
        }
        break;
      case 2:
        switch (targetType) {
          case 0:
            convertRange((int[]) source, sourcePos, (byte[]) target, targetPos, size, c);
            break;
          case 66:
            convertRangeScaled((int[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 2:
            convertRange((int[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 4:
            convertRange((int[]) source, sourcePos, (float[]) target, targetPos, size, c);
            break;
          case 1:
            convertRange((int[]) source, sourcePos, (short[]) target, targetPos, size, c);
            break;
        }
        break;
      case 4:
        switch (targetType) {
          case 0:
            convertRange((float[]) source, sourcePos, (byte[]) target, targetPos, size, c);
            break;
          case 66:
            convertRangeScaled((float[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 2:
            convertRange((float[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 4:
            convertRange((float[]) source, sourcePos, (float[]) target, targetPos, size, c);
            break;
          case 1:
            convertRange((float[]) source, sourcePos, (short[]) target, targetPos, size, c);
            break;
        }
        break;
      case 66:
        switch (targetType) {
          case 66:
            convertRangeRaw((int[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 2:
            convertRangeShifted((int[]) source, sourcePos, (int[]) target, targetPos, size, c);
            break;
          case 4:
            convertRangeScaled((int[]) source, sourcePos, (float[]) target, targetPos, size, c);
            break;
        }
        break;
    }
    return target;
  }

  static public void convertRange(byte[] sourceArray, int sourceOffset, byte[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    // Every convertRange variant walks i over [sourceOffset, sourceOffset + size) and writes to j
    // = targetOffset + (i - sourceOffset), converting each element with the ValueConverter method
    // that names the target type.
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toByte(sourceArray[i]);
  }

  static public void convertRange(byte[] sourceArray, int sourceOffset, short[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toShort(sourceArray[i]);
  }

  static public void convertRange(byte[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toInt(sourceArray[i]);
  }

  /**
   * The scaled variants differ from convertRange only in calling toIntScaled or toFloatScaled;
   * copyConverted picks them for type code 66.
   */
  static public void convertRangeScaled(byte[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toIntScaled(sourceArray[i]);
  }

  static public void convertRange(byte[] sourceArray, int sourceOffset, float[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toFloat(sourceArray[i]);
  }

  /**
   * Converts a range of shorts to bytes through c.toByte; the casting and range behaviour belong
   * to the converter, not to this loop.
   */
  static public void convertRange(short[] sourceArray, int sourceOffset, byte[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toByte(sourceArray[i]);
  }

  static public void convertRange(short[] sourceArray, int sourceOffset, short[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toShort(sourceArray[i]);
  }

  static public void convertRange(short[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toInt(sourceArray[i]);
  }

  static public void convertRangeScaled(short[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toIntScaled(sourceArray[i]);
  }

  static public void convertRange(short[] sourceArray, int sourceOffset, float[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toFloat(sourceArray[i]);
  }

  /**
   * int-to-byte conversion through the converter, unlike convertCopy's fixed low-8-bit cast.
   */
  static public void convertRange(int[] sourceArray, int sourceOffset, byte[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toByte(sourceArray[i]);
  }

  static public void convertRange(int[] sourceArray, int sourceOffset, short[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toShort(sourceArray[i]);
  }

  static public void convertRange(int[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toInt(sourceArray[i]);
  }

  static public void convertRangeScaled(int[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toIntScaled(sourceArray[i]);
  }

  static public void convertRange(int[] sourceArray, int sourceOffset, float[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toFloat(sourceArray[i]);
  }

  /**
   * Used by copyConverted when a code-66 int[] goes to a plain int[] (code 2); each value passes
   * through c.shiftRightBits.
   */
  static public void convertRangeShifted(int[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.shiftRightBits(sourceArray[i]);
  }

  /**
   * Used when both sides are code 66, passing each value through c.toRawInt.
   */
  static public void convertRangeRaw(int[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toRawInt(sourceArray[i]);
  }

  /**
   * Used when a code-66 int[] goes to a float[] (code 4).
   */
  static public void convertRangeScaled(int[] sourceArray, int sourceOffset, float[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toFloatScaled(sourceArray[i]);
  }

  /**
   * float-to-byte conversion through the converter; unlike convertCopy, no truncation is done
   * here.
   */
  static public void convertRange(float[] sourceArray, int sourceOffset, byte[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toByte(sourceArray[i]);
  }

  static public void convertRange(float[] sourceArray, int sourceOffset, short[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toShort(sourceArray[i]);
  }

  static public void convertRange(float[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toInt(sourceArray[i]);
  }

  static public void convertRangeScaled(float[] sourceArray, int sourceOffset, int[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toIntScaled(sourceArray[i]);
  }

  static public void convertRange(float[] sourceArray, int sourceOffset, float[] targetArray,
      int targetOffset, int size, ValueConverter c) {
    int limit = sourceOffset + size;
    for (int i = sourceOffset, j = targetOffset; i < limit; i++)
      targetArray[j++] = c.toFloat(sourceArray[i]);
  }

  /**
   * Shifts the tail elements at end..end+tail-1 up one place and writes value at end. The array
   * must have index end + tail, so for end 2 and tail 3 indices 2..4 move to 3..5. The loop runs
   * downward so that each element is moved before the one below it overwrites it.
   */
  static public void insertAt(byte[] array, int end, int tail, byte value) {
    for (int i = end + tail; i > end; i--)
      array[i] = array[i - 1];
    array[end] = value;
  }

  /**
   * int form of insertAt, with the same precondition that index end + tail exists.
   */
  static public void insertAt(int[] array, int end, int tail, int value) {
    for (int i = end + tail; i > end; i--)
      array[i] = array[i - 1];
    array[end] = value;
  }

  /**
   * Removes in place every element of the range that equals an earlier element
   * of the range.
   */
  static public void removeDuplicates(ObjectArray list, int startAt, int size) {
    // Walks backward from the last element and removes any element already present in [startAt,
    // i), so the first occurrence of each value stays. Walking backward means removeAt only shifts
    // elements that were already checked. Each element must be a String or the cast throws
    // ClassCastException. For example, {a, b, a, b} becomes {a, b}.
    for (int i = startAt + size - 1; i > startAt; i--) {
      if (indexOfEqualList(list, (String) list.get(i), startAt, i - startAt) != -1)
        list.removeAt(i);
    }
  }

  /**
   * Moves element at index <code>from</code> into <code>to</code> in the
   * array <code>entries</code> whose remaining elements will shift. It works
   * whether <code>from</code> is before or after <code>to</code>.
   */
  static public void moveElement(Object[] entries, int from, int to) {
    // If from < to, the elements from+1..to shift down one place; otherwise to..from-1 shift up
    // one place. System.arraycopy copies overlapping ranges correctly within one array. Example:
    // {A, B, C, D} with from 0, to 2 becomes {B, C, A, D}. When from equals to, the copy length is
    // 0.
    Object temp = entries[from];
    if (from < to)
      System.arraycopy(entries, from + 1, entries, from, to - from);
    else
      System.arraycopy(entries, to, entries, to + 1, from - to);
    entries[to] = temp;
  }

  /**
   * Returns the new capacity to grow an array or list to from
   * "oldCapacity".
   * <P>
   * The passed value grows by a factor of 1.5 from a minimum size of 2.
   * @param oldCapacity current length of array or current list capacity.
   * @return new capacity; if oldCapacity is less than 2, returns 2
   */
  static public int growCapacity(int oldCapacity) {
    // Examples: 10 gives 15, 3 gives 4 and 2 gives 3, while 0, 1 or any negative value give 2. The
    // multiplication is done in int, so oldCapacity * 3 overflows for values above 715827882 and
    // the result turns negative.
    return (oldCapacity >= 2) ? (oldCapacity * 3) / 2 : 2;
  }

  // ----------------------------------------------------------------------
  // Filling
  // ----------------------------------------------------------------------

  /**
   * Sets length elements starting at startAt in the array to value.
   */
  static public void fill(byte[] array, byte value, int startAt, int length) {
    // A zero or negative length writes nothing; the other fill overloads share this rule.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      array[i] = value;
  }

  /**
   * Sets length elements starting at startAt in the array to value.
   */
  static public void fill(int[] array, int value, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      array[i] = value;
  }

  /**
   * Sets length elements starting at startAt in the array to value.
   */
  static public void fill(float[] array, float value, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      array[i] = value;
  }

  /**
   * Sets length elements starting at startAt in the array to value.
   */
  static public void fill(Object[] array, Object value, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      array[i] = value;
  }

  /**
   * Repeats the array pattern for the given number of repetitions, for a
   * total of pattern.length * repetitions, into array, starting at startAt.
   */
  static public void fillRepeating(byte[] array, byte[] pattern, int startAt, int repetitions) {
    // Pattern copies land every pattern.length slots: pattern length 3, startAt 2 and 2
    // repetitions copy to 2..4 and 5..7, so array needs at least startAt + pattern.length *
    // repetitions elements. An empty pattern makes limit equal startAt, so nothing is written.
    int increment = pattern.length;
    int limit = repetitions * increment + startAt;
    for (int i = startAt; i < limit; i += increment)
      System.arraycopy(pattern, 0, array, i, increment);
  }

  /**
   * Sets all elements of the rows startAt to startAt + length - 1 to value.
   * Null rows are skipped.
   */
  static public void fillRows(int[][] array, int value, int startAt, int length) {
    // Each row is filled over its full length with fill, so rows of different lengths are all
    // covered.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++) {
      int[] next = array[i];
      if (next != null) {
        fill(next, value, 0, next.length);
      }
    }
  }

  // ---------------------------------------------------------------------
  // Arithmetic
  // ---------------------------------------------------------------------

  static public void addElementwise(int[] buffer, int[] toBeAdded, int startAt, int length) {
    // Both arrays are indexed by the same i, so toBeAdded must cover the same range as buffer; int
    // sums wrap on overflow.
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      buffer[i] += toBeAdded[i];
  }

  /**
   * float counterpart of addElementwise; the same index is read from both arrays.
   */
  static public void addElementwise(float[] buffer, float[] toBeAdded, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      buffer[i] += toBeAdded[i];
  }

  /**
   * Multiplies each element of the range in place.
   */
  static public void scale(float[] buffer, float factor, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      buffer[i] *= factor;
  }

  /**
   * Flips the sign in place, so 0.0f becomes -0.0f.
   */
  static public void negate(float[] buffer, int startAt, int length) {
    int limit = startAt + length;
    for (int i = startAt; i < limit; i++)
      buffer[i] = -buffer[i];
  }

  /**
   * Exact-value replacement in place: {1, 2, 1}, oldValue 1, newValue 9 gives {9, 2, 9}.
   */
  static public void replace(int[] array, int oldValue, int newValue, int start, int nbr) {
    int limit = start + nbr;
    for (int i = start; i < limit; i++) {
      if (oldValue == array[i])
        array[i] = newValue;
    }
  }

  /**
   * >> is an arithmetic shift that keeps the sign, so -8 >> 1 gives -4; Java uses only the low 5
   * bits of bits, so a shift of 32 leaves values unchanged.
   */
  static public void shiftRight(int[] array, int bits, int start, int nbr) {
    int limit = start + nbr;
    for (int i = start; i < limit; i++) {
      array[i] = array[i] >> bits;
    }
  }

  /**
   * An empty range returns 0, and int addition wraps on overflow.
   */
  static public int sum(int[] array, int start, int nbr) {
    int limit = start + nbr;
    int total = 0;
    for (int i = start; i < limit; i++) {
      total += array[i];
    }
    return total;
  }

  /**
   * The total is kept in float, so large sums can lose low-order detail.
   */
  static public float sum(float[] array, int start, int nbr) {
    int limit = start + nbr;
    float total = 0;
    for (int i = start; i < limit; i++) {
      total += array[i];
    }
    return total;
  }

  // ---------------------------------------------------------------------
  // Comparison
  // ---------------------------------------------------------------------
  /**
   * Returns index of the first position where the passed arrays differ, or -1
   * if they do not. If lengths differ, one is a prefix of the other, and the
   * common elements are equal, then they are equal.
   */
  static public int firstMismatch(float[] first, float[] second) {
    // Only the shorter length is compared. Because the test is !=, a NaN at the same index counts
    // as a mismatch, while 0.0f and -0.0f count as equal. The mismatch method below differs on all
    // three counts.
    int length = Math.min(first.length, second.length);
    for (int i = 0; i < length; i++) {
      if (first[i] != second[i])
        return i;
    }
    return -1;
  }

  static public boolean equals(int[] one, int[] two) {
    // Two null arrays are equal, one null and one non-null are not, and non-null arrays need the
    // same length and the same element at each index.
    if (one == null) {
      return two == null;
    }
    if (two == null) {
      return one == null;
    }
    int size = one.length;
    if (size != two.length) {
      return false;
    }
    for (int i = 0; i < size; i++) {
      if (one[i] != two[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Gives the destination size flattenInto needs for the same rows; a null row throws
   * NullPointerException.
   */
  static public int totalLength(Object[][] input) {
    int total = 0;
    for (int i = 0; i < input.length; i++) {
      total += input[i].length;
    }
    return total;
  }

  /**
   * int[][] counterpart: sums the lengths of all rows, and a null row throws NullPointerException.
   */
  static public int totalLength(int[][] input) {
    int total = 0;
    for (int i = 0; i < input.length; i++) {
      total += input[i].length;
    }
    return total;
  }

  /**
   * Delegates to cloneArray, so it takes the same type-code path and returns null for null.
   */
  static public Object cloneArrayFast(Object source) {
    return cloneArray(source);
  }

  /**
   * Through copyIntoTyped, a target of different length is replaced by a new array, so the
   * returned object, not target, holds the copy.
   */
  static public Object copyIntoExisting(int[] source, int[] target) {
    return copyIntoTyped(source, target);
  }

  /**
   * Delegates to fill(int[], int, int, int).
   */
  static public void fillInts(int[] array, int value, int startAt, int length) {
    fill(array, value, startAt, length);
  }

  /**
   * Delegates to insertAt(int[], int, int, int), with the same need for index end + tail.
   */
  static public void insertIntAt(int[] array, int end, int tail, int value) {
    insertAt(array, end, tail, value);
  }

  /**
   * Returns the index of the first element that differs, or -1 if both arrays are equal.
   */
  static public int mismatch(float[] a, float[] b) {
    // Arrays.mismatch compares floats by bit pattern, so NaN matches NaN and 0.0f differs from
    // -0.0f. When one array is a prefix of the other it returns the shorter length instead of -1,
    // unlike firstMismatch.
    return java.util.Arrays.mismatch(a, b);
  }

}
