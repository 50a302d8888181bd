/*
 * Converts colors between packed 0xAARRGGBB ints, float components and byte pixel buffers, in
 * layouts chosen by a format number. Format 0 writes only red, green and blue, format 1 puts alpha
 * before them and format 2 puts alpha after them. bytesPerPixel looks the per-pixel size up in a
 * table and sizes every buffer and stride. Channel helpers address the bytes by index 0 to 3, from
 * alpha down to blue. Many public methods are one-line aliases, so a change to a core routine
 * changes all of its aliases.
 */
package com.nornetor.scene.node;

import com.nornetor.array.ObjectArray;
import com.nornetor.mathutil.MathUtil;

public abstract class ColorUtil
{
  /**
   * Indexed by format number; it sizes both the byte buffers and the float arrays.
   */
  private static final byte[] BYTES_PER_PIXEL = {3, 4, 4, 1, 1, 2};
  /**
   * Masks and shifts must stay aligned by index: index 0 is the alpha byte and index 3 is blue.
   */
  private static final int[] ARGB_MASKS = {0xFF000000, 0x00FF0000, 0x0000FF00, 0x000000FF};
  private static final int[] SHIFTS = {24, 16, 8, 0};
  /**
   * Initialised through bytesPerPixel, so it must stay declared after BYTES_PER_PIXEL or static
   * initialisation would read a null table.
   */
  private static final float[] DEFAULTS = ColorUtil.newFloatArray(1);

  public static byte[] intsToBytes (final int[] g, final int s)
  {
    final int len = g.length;
    final byte[] target = new byte[len * ColorUtil.bytesPerPixel(s)];
    int pos = 0;
    for (int i = 0; i < len; i++) {
      final int color = g[i];
      // Each pixel emits alpha first for format 1, then red, green and blue, then alpha last for
      // format 2; for example, 0x11223344 in format 2 gives bytes 22 33 44 11.
      if (s == 1) target[pos++] = (byte) (color >> 24 & 0xFF);
      target[pos++] = (byte) (color >> 16 & 0xFF);
      target[pos++] = (byte) (color >> 8 & 0xFF);
      target[pos++] = (byte) (color & 0xFF);
      if (s == 2) target[pos++] = (byte) (color >> 24 & 0xFF);
    }
    return target;
  }

  public static byte[] remapBytes (final byte[] g, final byte[] s, final int value)
  {
    final int factor = ColorUtil.bytesPerPixel(value);
    final int len = g.length;
    final byte[] out = new byte[len * factor];
    int pos = 0;
    for (int i = 0; i < len; i++) {
      // Each input byte is read unsigned as an index into the table s, whose entries are factor
      // bytes wide; for example, format 0 and index 2 copy s[6], s[7] and s[8].
      int index = ((int) g[i]) & 0xFF;
      int dstPos = index * factor;
      if (value == 1) out[pos++] = s[dstPos++];
      out[pos++] = s[dstPos++];
      out[pos++] = s[dstPos++];
      out[pos++] = s[dstPos++];
      if (value == 2) out[pos++] = s[dstPos];
    }
    return out;
  }

  public static int[] bytesToInts (final byte[] argb, final int s)
  {
    int valmask = 0;
    final int incr = ColorUtil.bytesPerPixel(s);
    // Format 0 carries no alpha bytes, so each result starts opaque, while formats 1 and 2 read
    // alpha from the buffer.
    if (s == 0) {
      valmask = 0xFF000000;
    }
    // Trailing bytes that do not fill a whole pixel are dropped; for example, 7 bytes in format 0
    // give 2 pixels.
    final int len = argb.length / incr;
    final int[] target = new int[len];
    int pos = 0;
    for (int i = 0; i < len; i++) {
      int value = valmask;
      if (s == 1) {
        // Masking after the shift strips sign extension from the signed byte; for example, byte
        // 0xF0 becomes int -16, and after the mask only 0xF0000000 remains.
        value |= ((int) argb[pos++]) << 24 & 0xFF000000;
      }
      value |= ((int) argb[pos++]) << 16 & 0x00FF0000;
      value |= ((int) argb[pos++]) << 8 & 0x0000FF00;
      value |= ((int) argb[pos++]) & 0x000000FF;
      if (s == 2) {
        value |= ((int) argb[pos++]) << 24 & 0xFF000000;
      }
      target[i] = value;
    }
    return target;
  }

  /**
   * Produces the same layout as intsToBytes with format 2: four bytes per pixel, alpha last.
   */
  public static byte[] intsToBytesArgb (final int[] g)
  {
    final int len = g.length;
    final byte[] target = new byte[len * 4];
    int pos = 0;
    for (int i = 0; i < len; i++) {
      final int color = g[i];
      target[pos++] = (byte) (color >> 16 & 0xFF);
      target[pos++] = (byte) (color >> 8 & 0xFF);
      target[pos++] = (byte) (color & 0xFF);
      target[pos++] = (byte) (color >> 24 & 0xFF);
    }
    return target;
  }

  public static final int packArgb (final int r, final int g, final int b, final int value)
  {
    // The last argument is alpha, and each channel is masked to its own byte, so out-of-range
    // input wraps instead of spilling; for example, r = 0x1FF keeps only 0xFF.
    return (r << 16 & 0x00FF0000) | (g << 8 & 0x0000FF00) | (b & 0x000000FF) | (value << 24 & 0xFF000000);
  }

  public static final int packArgb (final float r, final float g, final float b, final float value)
  {
    return packArgbF(r, g, b, value);
  }

  public static final int packArgbF (final float r, final float g, final float b, final float value)
  {
    // Floats are scaled by 255 and truncated, so 0.5 gives 127; values outside 0..1 then wrap
    // through the masks in packArgb.
    return packArgb((int) (0xFF * r), (int) (0xFF * g), (int) (0xFF * b), (int) (0xFF * value));
  }

  public static final int packFloats (final int f, final float[] g, final int s)
  {
    int a, r, b, value;
    // Format 1 reads alpha from the first of four floats. Otherwise red, green and blue come
    // first, and alpha is read fourth only for format 2, else it is 0, so format 0 yields a fully
    // transparent color.
    if (f == 1) {
      a = (int) (0xFF * g[s + 0]);
      r = (int) (0xFF * g[s + 1]);
      b = (int) (0xFF * g[s + 2]);
      value = (int) (0xFF * g[s + 3]);
    }
    else {
      r = (int) (0xFF * g[s + 0]);
      b = (int) (0xFF * g[s + 1]);
      value = (int) (0xFF * g[s + 2]);
      a = (f == 2) ? (int) (0xFF * g[s + 3]) : 0;
    }
    return packArgb(r, b, value, a);
  }

  public static final void unpackToFloats (final int value, final int g, final float[] s, final int i)
  {
    int target = i;
    // Writes 3 or 4 floats in the range 0..1 starting at index i, in the same order as the byte
    // layouts; for example, a red byte of 0xFF gives 1.0.
    if (g == 1) s[target++] = ((value >> 24) & 0xFF) / 255.0f;
    s[target++] = ((value >> 16) & 0xFF) / 255.0f;
    s[target++] = ((value >> 8) & 0xFF) / 255.0f;
    s[target++] = ((value) & 0xFF) / 255.0f;
    if (g == 2) s[target] = ((value >> 24) & 0xFF) / 255.0f;
  }

  public static final void storeFloats (
    final float alpha, final float color, final float y, final float offset, final int type, final float[] target, final int z)
  {
    int pos = z;
    // Follows the same layout rule for four loose components: alpha is written first for type 1,
    // last for type 2, and dropped for any other type.
    if (type == 1) target[pos++] = alpha;
    target[pos++] = color;
    target[pos++] = y;
    target[pos++] = offset;
    if (type == 2) target[pos++] = alpha;
  }

  public static final void unpackToBytes (final int value, final int g, final byte[] s, final int i)
  {
    int target = i;
    // Writes one pixel in the same byte order that intsToBytes uses for format g.
    if (g == 1) s[target++] = (byte) ((value >> 24) & 0xFF);
    s[target++] = (byte) ((value >> 16) & 0xFF);
    s[target++] = (byte) ((value >> 8) & 0xFF);
    s[target++] = (byte) ((value) & 0xFF);
    if (g == 2) s[target] = (byte) ((value >> 24) & 0xFF);
  }

  public static int withChannel (final int g, final int s, final int i)
  {
    // Clears the selected byte and ORs in i shifted into place; for example, g = 0xFF112233, s = 1
    // and i = 0x44 give 0xFF442233. i is not masked, so a value above 255 spills into higher
    // bytes.
    return (g & ~ColorUtil.ARGB_MASKS[s]) | (i << ColorUtil.SHIFTS[s]);
  }

  public static int channelValue (final int color, final int stride)
  {
    // Masking after the shift undoes sign extension when the alpha byte is read.
    return (color >> ColorUtil.SHIFTS[stride]) & 0xFF;
  }

  public static int scaleChannel (final int g, final int s, final int i)
  {
    // Scales the channel by i/255 in integer math, truncating; for example, 200 * 128 / 255 gives
    // 100.
    return withChannel(g, s, (channelValue(g, s) * i) / 255);
  }

  public static int scaleChannelF (final int g, final int s, final float i)
  {
    // The float product is truncated to int, then passed through MathUtil.clamp with bounds 0 and
    // 255 before it is written back.
    final int value = (int) (channelValue(g, s) * i);
    return withChannel(g, s, MathUtil.clamp(value, 0, 255));
  }

  public static int scaleAllChannels (final int g, final float s)
  {
    // Scales channels 0 to 3 in turn, so alpha is scaled too; for example, factor 0.5 turns
    // 0xFF804020 into 0x7F402010.
    return scaleChannelF(scaleChannelF(scaleChannelF(scaleChannelF(g, 0, s), 1, s), 2, s), 3, s);
  }

  public static final float[] newFloatArray (final int format)
  {
    return new float[bytesPerPixel(format)];
  }

  /**
   * Returns 1 if only the first color is opaque, 0 if only the second is, else 2.
   */
  public static int alphaOrder (final int a, final int b)
  {
    // The unsigned shift yields alpha as 0..255. Equal alphas, including two opaque colors, return
    // 2, and 0xFF000000 against 0x80000000 returns 1.
    final int test1 = a >>> 24;
    final int test2 = b >>> 24;
    if (test1 == test2) return 2;
    if (test1 == 255) return 1;
    if (test2 == 255) return 0;
    return 2;
  }

  public static void convertRows (
    final byte[] src, final int srcPixelOffset, final int srcFormat,
    final byte[] trg, final int trgPixelOffset, final int trgFormat, final int rows)
  {
    final int srcPixel = bytesPerPixel(srcFormat);
    final int trgPixel = bytesPerPixel(trgFormat);

    // Offsets count pixels and are turned into byte positions by each format's size; each loop
    // pass converts one pixel, so rows is a pixel count.
    int srcPos = srcPixelOffset * srcPixel;
    int trgPos = trgPixelOffset * trgPixel;

    for (int i = 0; i < rows; i++) {
      int a = 255;
      int r, g, b;
      // Source bytes stay signed in ints, which is harmless because they are cast back to byte on
      // write. A source without alpha yields 255, and target format 0 drops alpha.
      if (srcFormat == 1) a = src[srcPos++];
      r = src[srcPos++];
      g = src[srcPos++];
      b = src[srcPos++];
      if (srcFormat == 2) a = src[srcPos++];
      if (srcFormat == 0) a = 255;

      if (trgFormat == 1) trg[trgPos++] = (byte) a;
      trg[trgPos++] = (byte) r;
      trg[trgPos++] = (byte) g;
      trg[trgPos++] = (byte) b;
      if (trgFormat == 2) trg[trgPos++] = (byte) a;
    }
  }

  public static int bytesPerPixel (final int value)
  {
    // Formats outside the table's range throw ArrayIndexOutOfBoundsException.
    return ColorUtil.BYTES_PER_PIXEL[value];
  }

  public static void premultiplyAll (final int[] g)
  {
    for (int i = 0; i < g.length; i++) {
      final int value = g[i];
      // Premultiplies in place: each color channel becomes channel * alpha / 255, truncated, and
      // alpha is kept; for example, 0x80FF0000 becomes 0x80800000.
      final int alpha = 0xFF & (value >> 24);
      final int r = (0xFF & (value >> 16));
      final int green = (0xFF & (value >> 8));
      final int blue = (0xFF & value);
      g[i] = packArgb((r * alpha) / 255, (green * alpha) / 255, (blue * alpha) / 255, alpha);
    }
  }

  /**
   * Premultiplies pixelCount alpha-last pixels from src at byte offset srcOffset into dst at byte
   * offset dstOffset. Equal arrays and offsets work, because each pixel is read before it is written.
   */
  public static void premultiplyBytes (final byte[] src, final int srcOffset, final byte[] dst, final int dstOffset, final int pixelCount)
  {
    int srcPos = srcOffset;
    int dstPos = dstOffset;
    // Every pixel is read as 4 bytes with alpha last whatever the format, and end is measured from
    // the source offset.
    final int end = srcPos + pixelCount * 4;
    while (srcPos < end) {
      final int r = src[srcPos++] & 0xFF;
      final int green = src[srcPos++] & 0xFF;
      final int blue = src[srcPos++] & 0xFF;
      final int alpha = src[srcPos++] & 0xFF;

      final int nR = (r * alpha) / 255;
      final int nG = (green * alpha) / 255;
      final int nB = (blue * alpha) / 255;

      dst[dstPos++] = (byte) nR;
      dst[dstPos++] = (byte) nG;
      dst[dstPos++] = (byte) nB;
      dst[dstPos++] = (byte) alpha;
    }
  }

  public static int channelOrder (final int a, final int b)
  {
    // A b outside 0..3 falls through the later cases without a match and ends at -1, as does any a
    // outside 0..2.
    switch (a) {
      case 0:
        switch (b) {
          case 0:
            return 0;
          case 1:
            return 1;
          case 2:
            return 2;
          case 3:
            return -1;
          default:
        }
      case 1:
        switch (b) {
          case 0:
            return 1;
          case 1:
            return 2;
          case 2:
            return 3;
          case 3:
            return 0;
          default:
        }
      case 2:
        switch (b) {
          case 0:
            return 0;
          case 1:
            return 1;
          case 2:
            return 2;
          case 3:
            return 3;
          default:
        }
      default:
    }

    return -1;
  }

  public static void paintAll (final ObjectArray items, final int channel, final int color)
  {
    // Walks indices until getNonNullCount non-null entries have been seen, skipping nulls. Entries
    // that are not Paintable still count toward that total.
    for (int i = 0, attempted = 0, limit = items.getNonNullCount(); attempted < limit; i++) {
      Object target = null;
      if ((target = items.get(i)) != null) {
        if (target instanceof Paintable) {
          ((Paintable) target).paintSize(channel, color);
        }
        attempted++;
      }
    }
  }

  /**
   * The one-line methods from here on forward their arguments unchanged to the core routines
   * above.
   */
  public static byte[] toBytes (final int[] g, final int s)
  {
    return intsToBytes(g, s);
  }

  public static byte[] toBytes (final int[] g)
  {
    return intsToBytesArgb(g);
  }

  public static int[] toInts (final byte[] argb, final int s)
  {
    return bytesToInts(argb, s);
  }

  public static byte[] mergeAlpha (final byte[] g, final byte[] s, final int value)
  {
    return remapBytes(g, s, value);
  }

  /**
   * Replaces channel s with i, exactly as withChannel does; nothing is mixed.
   */
  public static int blend (final int g, final int s, final int i)
  {
    return withChannel(g, s, i);
  }

  public static final int fromFloats (final int f, final float[] g, final int s)
  {
    return packFloats(f, g, s);
  }

  public static final int pack (final int f, final float[] g, final int s)
  {
    return packFloats(f, g, s);
  }

  public static final int colorFromFloats (final int f, final float[] g, final int s)
  {
    return packFloats(f, g, s);
  }

  public static final int readArgb (final int f, final float[] g, final int s)
  {
    return packFloats(f, g, s);
  }

  public static final void writeFloats (final int value, final int g, final float[] s, final int i)
  {
    unpackToFloats(value, g, s, i);
  }

  public static final void unpackColor (final int value, final int g, final float[] s, final int i)
  {
    unpackToFloats(value, g, s, i);
  }

  public static final void unpack (final int value, final int g, final float[] s, final int i)
  {
    unpackToFloats(value, g, s, i);
  }

  public static final void toFloats (final int value, final int g, final float[] s, final int i)
  {
    unpackToFloats(value, g, s, i);
  }

  public static final void encodeColor (final int value, final int g, final byte[] s, final int i)
  {
    unpackToBytes(value, g, s, i);
  }

  public static final void store (
    final float alpha, final float color, final float y, final float offset, final int type, final float[] target, final int z)
  {
    storeFloats(alpha, color, y, offset, type, target, z);
  }

  public static final float[] createColor (final int format)
  {
    return newFloatArray(format);
  }

  public static final float[] allocate (final int format)
  {
    return newFloatArray(format);
  }

  public static final float[] createArray (final int format)
  {
    return newFloatArray(format);
  }

  public static final float[] createFloatArray (final int format)
  {
    return newFloatArray(format);
  }

  public static final float[] newFloats (final int format)
  {
    return newFloatArray(format);
  }

  public static int componentCount (final int value)
  {
    return bytesPerPixel(value);
  }

  /**
   * Returns alphaOrder's result unchanged.
   */
  public static int classifyChange (final int a, final int b)
  {
    return alphaOrder(a, b);
  }

  public static void convert (
    final byte[] src, final int srcPixelOffset, final int srcFormat,
    final byte[] trg, final int trgPixelOffset, final int trgFormat, final int rows)
  {
    convertRows(src, srcPixelOffset, srcFormat, trg, trgPixelOffset, trgFormat, rows);
  }

  public static void premultiplyPixels (final byte[] src, final int srcOffset, final byte[] dst, final int dstOffset, final int pixelCount)
  {
    premultiplyBytes(src, srcOffset, dst, dstOffset, pixelCount);
  }

  public static void applyAt (final ObjectArray items, final int channel, final int color)
  {
    paintAll(items, channel, color);
  }

  public static void applyColor (final ObjectArray items, final int channel, final int color)
  {
    paintAll(items, channel, color);
  }
}
