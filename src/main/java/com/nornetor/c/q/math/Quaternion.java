package com.nornetor.c.q.math;

import com.nornetor.mathutil.MathUtil;

/**
 * Static helpers for quaternions stored as 4-float arrays in the form [x y z w].
 */
public class Quaternion extends Orientation {
  /**
   * Shared array; writing into it changes the identity for every user.
   */
  public static final float[] IDENTITY = { 0, 0, 0, 1 };
  
  
  /**
   * Returns a new zeroed quaternion array.
   */
  public static float[] identity () {
    // All four entries are 0, w included, so this is not the [0 0 0 1] identity; use setIdentity
    // or IDENTITY for that.
    return new float[4];
  }
  
  
  public static void setIdentity (float[] v) {
    v[0] = 0.0f;
    v[1] = 0.0f;
    v[2] = 0.0f;
    v[3] = 1.0f;
  }


  /**
   * Write the specified axis angle into the given quaternion array.
   * 
   * @param v
   * @param angle Angle of rotation
   * @param x Axis X
   * @param y Axis Y
   * @param z Axis Z
   */
  public static void setAxisAngle (float[] v, float angle, float x, float y, float z) {
    // Half angle: a rotation of pi/2 stores sin and cos of pi/4. A unit axis gives a unit
    // quaternion.
    float r = angle / 2.0f;
    float a = (float) Math.sin (r);
    v[0] = x * a;
    v[1] = y * a;
    v[2] = z * a;
    v[3] = (float) Math.cos (r);
  }


  /**
   * Writes the axis angle of the quaternion into result in the form [angle x y z]. The X axis is
   * used when the axis cannot be derived.
   * 
   * @param v Quaternion
   * @param result Axis angle output
   */
  public static void toAxisAngle (float[] v, float[] result) {
    float a;

    // Only w above 1 triggers normalizing, and it rewrites the caller's array.
    if (v[3] > 1) {
      normalize (v);
    }

    result[0] = (float) (2.0 * MathUtil.acos ((double) v[3]));
    // For a unit quaternion this is the sine of the half angle; below 0.001 the axis is undefined,
    // so X is used.
    a = (float) Math.sqrt (1 - v[3] * v[3]);

    if (a < 0.001) {
      result[1] = 1;
      result[2] = 0;
      result[3] = 0;
    } else {
      result[1] = v[0] / a;
      result[2] = v[1] / a;
      result[3] = v[2] / a;
    }
  }


  /**
   * Returns the norm/length of a Quaternion as a scalar.
   * 
   * @return length
   */
  public static float norm (float x, float y, float z, float w) {
    float sum = (x * x + y * y + z * z + w * w);

    // An exact sum of 1 skips the square root.
    if (sum != 1) {
      return (float) Math.sqrt (sum);
    }

    return 1;
  }


  /**
   * Returns the norm/length of a Quaternion as a scalar.
   * 
   * @return length
   */
  public static float lengthOf (float[] v) {
    return norm (v[0], v[1], v[2], v[3]);
  }


  /**
   * Normalizes the specified Quaternion in place.
   */
  public static void normalize (float[] v) {
    float n = lengthOf (v);

    // A length of exactly 1 leaves the array untouched.
    if (n != 1) {
      n = 1 / n;
      v[0] *= n;
      v[1] *= n;
      v[2] *= n;
      v[3] = n * v[3];
    }
  }


  /**
   * Multiplies two quaternions into result.
   * 
   * @param result Result quaternion
   * @param v1 Quaternion to multiply
   * @param v2 Quaternion to multiply with
   */
  public static void multiply (
    float[] result, float[] v1, float[] v2)
  {
    // Inputs are read into locals first, so result may be the same array as v1 or v2.
    float x1 = v1[0], y1 = v1[1], z1 = v1[2], w1 = v1[3];
    float x2 = v2[0], y2 = v2[1], z2 = v2[2], w2 = v2[3];
    result[0] = x1 * w2 + y1 * z2 - z1 * y2 + w1 * x2;
    result[1] = -x1 * z2 + y1 * w2 + z1 * x2 + w1 * y2;
    result[2] = x1 * y2 - y1 * x2 + z1 * w2 + w1 * z2;
    result[3] = -x1 * x2 - y1 * y2 - z1 * z2 + w1 * w2;
  }


  /**
   * Spherical interpolation between two quaternions, written to v at offset.
   * 
   * @param offset Index of starting position
   * @param x1 Axis x
   * @param y1 Axis y
   * @param z1 Axis z
   * @param w1 Axis w
   * @param x2 Axis x
   * @param y2 Axis y
   * @param z2 Axis z
   * @param w2 Axis w
   * @param t Interpolation factor
   */
  public static void slerp (
    float[] v, int offset,
    float x1, float y1, float z1, float w1,
    float x2, float y2, float z2, float w2,
    float t)
  {
    // calc cosine
    float cosom = w1 * w2 + x1 * x2 + y1 * y2 + z1 * z2;

    // adjust signs (if necessary)
    if (cosom < 0) {
      // q and -q are the same rotation; flipping the first makes the blend take the shorter arc.
      w1 = -w1;
      x1 = -x1;
      y1 = -y1;
      z1 = -z1;
      cosom = -cosom;
    }

    float o, sinom, scale0, scale1;

    // Equal orientations: the first is returned for any t.
    if (Math.abs (cosom) >= 1.0) {
      v[offset + 3] = w1;
      v[offset] = x1;
      v[offset + 1] = y1;
      v[offset + 2] = z1;
    } else {
      o = (float) MathUtil.acos ((double) cosom);
      sinom = (float) Math.sqrt (1.0 - cosom * cosom);

      // When sinom is near zero the dividing below is avoided, and the midpoint is written
      // whatever t is.
      if (Math.abs (sinom) < 0.001) {
        v[offset + 3] = 0.5f * w1 + 0.5f * w2;
        v[offset] = 0.5f * x1 + 0.5f * x2;
        v[offset + 1] = 0.5f * y1 + 0.5f * y2;
        v[offset + 2] = 0.5f * z1 + 0.5f * z2;
      } else {
        // standard case (slerp)
        scale0 = (float) (Math.sin ((1.0f - t) * o) / sinom);
        // At t 0 this weight is 0, so only the first quaternion contributes.
        scale1 = (float) (Math.sin (o * t) / sinom);

        v[offset + 3] = w1 * scale0 + w2 * scale1;
        v[offset] = x1 * scale0 + x2 * scale1;
        v[offset + 1] = y1 * scale0 + y2 * scale1;
        v[offset + 2] = scale1 * z2 + scale0 * z1;
      }
    }
  }
}
