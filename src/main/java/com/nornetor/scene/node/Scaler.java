package com.nornetor.scene.node;

/**
 * Canvas2 implements these against its clip rectangle.
 */
public interface Scaler
{
  public float toLocalX (float value);
  public float toLocalY (float value);
  public float toRelativeWidth (float value);
  public float toRelativeHeight (float value);
}
