/*
 * Callback that receives a new width and height as floats.
 */
package com.nornetor.input.event;

public interface SizeListener {

  public void onSizeChanged ( float width, float height);
}
