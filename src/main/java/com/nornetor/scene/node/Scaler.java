/*
 * Maps values into a local frame. mapX, mapY and the scale aliases forward to the four abstract
 * conversions, while unmapX and unmapY reverse a conversion that is an offset plus a scale.
 */
package com.nornetor.scene.node;

public interface Scaler
{
  public float toLocalX (float value);
  public float toLocalY (float value);
  public float toRelativeWidth (float value);
  public float toRelativeHeight (float value);

  public default float scaleA (float value)
  {
    return toLocalX(value);
  }

  public default float scaleB (float value)
  {
    return toLocalY(value);
  }

  public default float scaleC (float value)
  {
    return toRelativeWidth(value);
  }

  public default float scaleD (float value)
  {
    return toRelativeHeight(value);
  }

  public default float mapX (float value)
  {
    return toLocalX(value);
  }

  public default float mapY (float value)
  {
    return toLocalY(value);
  }

  /**
   * Inverse of mapX: toLocalX(unmapX(value)) == value.
   */
  public default float unmapX (float value)
  {
    // Removes the offset toLocalX(0), then divides by toRelativeWidth(1); for example, an offset
    // of 10 and a relative width of 0.5 turn 30 into 40.
    return (value - toLocalX(0)) / toRelativeWidth(1);
  }

  /**
   * Inverse of mapY: toLocalY(unmapY(value)) == value.
   */
  public default float unmapY (float value)
  {
    return (value - toLocalY(0)) / toRelativeHeight(1);
  }
}
