/*
 * Tint fixes scale at one and has no rotation: both fillOnes overloads write ones,
 * getScaleComponent returns 1 for any index, and setRotationAxis discards its arguments. The
 * create factory maps type 4 to a new Translation.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.math.vector.Vector3;

/**
 * Parent class for scene nodes with unit scale and no rotation.
 */
public abstract class Tint extends Transform {

  protected Tint (int typeBits) {
    super (typeBits);
  }


  public Tint (Tint src) {
    super (src);
  }


  @Override
  public void fillOnes (float[] result) {
    result[0] = result[1] = result[2] = 1;
  }


  @Override
  public void fillOnes (Vector3 result) {
    result.setAll (1);
  }


  @Override
  public float getScaleComponent (int i) {
    return 1;
  }


  @Override
  public void setRotationAxis (int space, float angle, float x, float y, float z) {}


  /**
   * Any type other than 4 yields null, so callers must check the result.
   */
  public static Tint create (int type) {
    switch (type) {
    case 4:
      return new Translation ();
    default:
      return null;
    }
  }
}
