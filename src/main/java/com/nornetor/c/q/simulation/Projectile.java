package com.nornetor.c.q.simulation;

import com.nornetor.math.vector.Vector3;

/**
 * Projectile motion helpers.
 */
public abstract class Projectile {
  private static final Vector3 scratchA = new Vector3 ();
  private static final Vector3 scratchB = new Vector3 ();


  public static float positionAt (float y, float angle, float speed, float g, float t) {
    float v = (float) Math.sin (angle) * speed;
    return offsetAt (y, v, g, t);
  }


  public static float offsetAt (float y, float v, float g, float t) {
    // y + v t - g t²/2; y 0, v 10, g 10, t 1 gives 5.
    return (v * t) + y - (0.5f * g * t * t);
  }


  public static float timeToHeight (float h, float angle, float speed, float g) {
    float v = (float) Math.sin (angle) * speed;
    // Positive root of g t²/2 - v t - h = 0, the time at which the offset from the start reaches
    // -h. Example: v 0, g 10, h 5 gives 1. g must be nonzero.
    return (v + (float) Math.sqrt ((v * v) + (2.0f * g * h))) / g;
  }


  public static float velocityForRange (float dY, float r, float g) {
    // Inverse of rangeOf; dY is the launch angle. sin (2 dY) must be positive or the root is NaN.
    return (float) Math.sqrt ((r * g) / Math.sin (2 * dY));
  }


  public static float rangeOf (float dY, float g, float v) {
    // v² sin (2 dY) / g; v 10, g 10, dY 45 degrees gives 10.
    return ((v * v) / g) * (float) Math.sin (2 * dY);
  }


  /**
   * Writes x and y positions of the arc into path, one point per stride, from time t0 to
   * t0 + delta in the given time steps (divided by 1000).
   * 
   * @return Number of points written
   */
  public static int sampleTrajectory (
    float angle, float v, float g, float x, float y,
    int t0, int delta, int step, float[] path, int stride)
  {
    // Each point takes stride slots, x and y first, then p skipped. Times are milliseconds and the
    // end time is included: t0 0, delta 1000, step 250 gives 5 points, so path needs 5 * stride
    // slots. step must be positive or the loop never ends.
    int p = stride - 2;
    int n = t0 + delta;
    int i = 0;
    // The sign of g is ignored; the arc always bends toward negative y.
    g = Math.abs (g);
    float dX = (float) Math.cos (angle) * v;
    float dY = (float) Math.sin (angle) * v;

    while (t0 <= n) {
      float t = t0 / 1000.0f;
      float h = offsetAt (0, dY, g, t);
      path[i++] = (dX * t) + x;
      path[i++] = h + y;
      i += p;
      t0 += step;
    }

    return i / stride;
  }


  /**
   * Computes the scale along the second difference that satisfies the given acceleration and
   * writes the reached point to v and its offset from start to result.
   * 
   * @return Computed scale
   */
  public static float solveLaunchSpeed (
    Vector3 start, Vector3 end, Vector3 dV0, Vector3 gravity,
    float g0, Vector3 v, Vector3 result)
  {
    // The static scratch vectors are shared by all calls, so calls must not run concurrently.
    scratchA.setDifference (dV0, start);
    float h = scratchA.normalize ();
    scratchB.setDifference (gravity, end);
    float m = -scratchB.x * scratchA.x;
    m += -scratchB.y * scratchA.y;
    m += -scratchB.z * scratchA.z;
    // Positive root of (g0/2) t² + m t - h = 0. Example: h 8, m 0, g0 4 gives 2.
    g0 = (float) Math.sqrt ((2 * h / g0) + ((m * m) / (g0 * g0))) + (-m / g0);
    v.set (dV0);
    v.addScaled (scratchB, g0);
    result.set (v);
    result.subtract (start);
    return g0;
  }
}
