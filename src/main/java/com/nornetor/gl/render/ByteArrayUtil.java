/*
 * Static helper whose fillBytes forwards a byte range unchanged to ImageData.flipRows with the
 * same offset, count and pixel size.
 */
package com.nornetor.gl.render;

import com.nornetor.graphics.sprite.ImageData;

//---------------------------------------------------------------------------

public abstract class ByteArrayUtil {

 //---------------------------------------------------------------------------

 public static void fillBytes(byte array[], int offset, int count, int pixelSize) {
  ImageData.flipRows(array, offset, count, pixelSize);
 }
}
