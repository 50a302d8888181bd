package com.nornetor.mathutil;

import com.nornetor.array.ArrayUtil;
import com.nornetor.engine.math.format.DefaultFormat;
import com.nornetor.engine.math.format.IdentityFormat;
import com.nornetor.c.q.math.Quaternion;
import com.nornetor.c.q.shape.EmptyShape;
import com.nornetor.c.q.shape.Shape;
import com.nornetor.c.text.StringUtil;

import java.util.Random;

public abstract class MathUtil {
  private static Random random;
  
  private static MathImpl impl;

  private static IdentityFormat provider;

  public static final float[] ZERO_VEC3 = { 0, 0, 0 };
  
  public static final float[] IDENTITY_QUAT = { 0, 0, 0, 1 };

  private static int seed = 0;

  private static final float PI = 3.1415927f;
  private static final float HALF_PI = 1.5707964f;
  private static final float QUARTER_PI = 0.7853982f;
  private static final float TWO_PI = 6.2831855f;

  static {
    // Seeded from the clock, so each run differs unless setSeed is called.
    setSeed((int)System.currentTimeMillis());
    resetRandom();
    setImpl(new MathImpl());
  }
  
  public static void setImpl(MathImpl impl) {
    MathUtil.impl = impl;
  }

  public static void setProvider(IdentityFormat provider) {
    MathUtil.provider = provider;
  }

  public static IdentityFormat getProvider() {
    // Created lazily on first use when no provider was set.
    if (provider == null) provider = new DefaultFormat();
    return provider;
  }

  public MathUtil() { }

  public static void resetRandom() {
    // Restarts the sequence from the current seed, so the same calls repeat the same values.
    random = new Random(seed);
  }
  
  public static void setSeed(int seed) {
    MathUtil.seed = seed;
    resetRandom();
  }
  
  public static int nextInt(int maxValue) {
    // maxValue must be positive. The result is in 0 to maxValue - 1.
    return random.nextInt(maxValue);
  }
  
  public static float nextFloat() {
    return random.nextFloat();
  }
  
  public static float random() {
    return nextFloat();
  }

  public static float nextSignedFloat() {
    // Range is -1 inclusive to 1 exclusive.
    return random.nextFloat() * 2 - 1;
  }

  /**
   * @return An index 
   */
  public static int pickWeighted(float[] weights, float totalWeight) {
    final int N = weights.length;

    float val = 0;
    // Eg weights {1, 3} with total 4: r1 up to 1 picks 0, above 1 picks 1. A total larger than the
    // sum falls through to the last index. Empty weights give -1.
    float r1 = nextFloat() * totalWeight;

    int i = 0;
    for (i = 0; i < N; i++) {
      val += weights[i];
      if (r1 <= val) return i;
    }

    return N - 1;
  }
  
  /**
   * @param array Must contain numbers greater than 0.
   */
  public static int pickIndex(float[] array) {
    return pickWeighted(array, ArrayUtil.sum(array, 0, array.length));
  }

  public static int clamp(int unclamped, int smallest, int largest) {
    return unclamped < smallest ? smallest : (unclamped > largest ? largest
      : unclamped);
  }

  public static float clamp(float unclamped, float smallest, float largest) {
    return clampFloat(unclamped, smallest, largest);
  }

  public static float clampFloat(float unclamped, float smallest, float largest) {
    return (unclamped < smallest) ? smallest : (unclamped > largest ? largest
      : unclamped);
  }

  public static int wrap(int val, int lo, int hi) {
    int range = hi - lo;
    
    if (val < lo) {
      // Eg wrap(-1, 0, 10) gives 9 and wrap(12, 0, 10) gives 2. hi equal to lo divides by zero.
      val += range * ((lo - val + range - 1) / range);
    }
    else if (val >= hi) {
      val = lo + (val - hi) % range;
    }

    return val;
  }

  /**
   * @return lo if the range is empty
   */
  public static float wrapFloat(float val, float lo, float hi) {
    float range = hi - lo;
    float result = lo;
    
    if (range != 0) {
      if (val < lo) {
        // An exact multiple of range below lo maps to lo.
        if ((lo - val) % range != 0) {
          result = lo + range - (lo - val) % range;
        }
      }
      else if (val >= hi) {
        // Eg wrapFloat(12.5, 0, 10) gives 2.5.
        result = lo + (val - hi) % range;
      }
      else {
        result = val;
      }
    }
    
    return result;
  }

  /**
   * Rounds halves away from zero.
   */
  public static float round(float val) {
    // Eg 2.5 gives 3 and -2.5 gives -3.
    return (float)(val < 0 ? Math.ceil(val - .5f) : Math.floor(val + .5f));
  }

  /**
   * @param count The returned index will be in the range [0,count-1]
   * @return The index of the step between start and end which contains the
   * given coordinate.
   */
  public static int stepIndex(float coord, float start, float end, int count) {
    if (coord < start) return 0;
    if (coord > end) return count - 1;

    // Step width is (end - start) / (count - 1). Eg 0 to 10 with count 5 gives width 2.5, so 5
    // maps to 2 and 10 maps to 4. deltaEpsilon lifts values that land on a boundary through float
    // error into that step.
    return (int)((deltaEpsilon + coord - start) / ((end - start) / (count - 1)));
  }
  
  private static final float deltaEpsilon = 1e-5f;

  //----------------------------------------
  // Circular arc
  //----------------------------------------

  /**
   * @return Normalized so that 0 <= x < TWO_PI. Meaning no wrapping necessary.
   */
  public static float wrapAngle(float a) {
    // Eg -1 becomes TWO_PI - 1.
    if (a < 0) a = TWO_PI + a % TWO_PI;
    if (a >= TWO_PI) a = a % TWO_PI;
    return a;
  }
  
  /**
   * @return The difference from f to t, wrapped by one turn towards the
   * shorter direction.
   */
  public static float angleDiff(float f, float t) {
    float d = t - f;
    // Only one turn is added or removed, so the result stays within one half-turn only when the
    // inputs differ by at most three half-turns, eg both from wrapAngle.
    if (d > PI) d -= TWO_PI;
    else if (d < -PI) d += TWO_PI;
    return d;
  }
  
  /**
   * Handles the cases where either argument is zero.
   * @return A non-negative angle.
   */
  public static float atan2Safe(float a, float b) {
    // a is tested first, so (0, 0) gives 4.712389, not 0.
    if (a == 0) return b > 0 ? HALF_PI : 4.712389f;
    else if (b == 0) return a > 0 ? 0 : PI;
    
    // The angle is measured from the a axis, so atan2Safe(a, b) matches Math.atan2(b, a) moved
    // into 0 to TWO_PI.
    float r = (float)MathUtil.atan(b / a);
    
    if (a < 0 && b > 0 || (a < 0 && b < 0)) {
      // Second and third quadrants
      
      r += PI;
    }
    else if (a > 0 && b < 0) {
      // Fourth quadrant
      
      r += TWO_PI;
    }
    
    return r;
  }
  
  public static int octantOf(float x, float z) {
    float a = atan2Safe(x, z);
    // The result is 0 to 3, one quarter-turn sector centred on each axis. Eg (1, 0) gives 0 and
    // (0, 1) gives 1.
    a = wrapAngle(a + QUARTER_PI);
    return (int)(a / HALF_PI) + 0;
  }
  
  //----------------------------------------
  // Wrappers
  //----------------------------------------

  public static double atan(double d) {
    // Each wrapper delegates to the impl given to setImpl, which is MathImpl by default.
    return impl.atan(d);
  }
  
  public static double atan2(double d1, double d2) {
    return impl.atan2(d1, d2);
  }

  public static double asin(final double d) {
    return impl.asin(d);
  }

  public static double acos(final double x) {
    return impl.acos(x);
  }

  public static double pow(final double y, final double x) {
    return impl.pow(y, x);
  }
  
  public static float intBitsToFloat(final int i) {
    return impl.intBitsToFloat(i);
  }
  
  public static double longBitsToDouble(final long i) {
    return impl.longBitsToDouble(i);
  }

  //----------------------------------------
  // Interpolant code
  //----------------------------------------
  
  public static int lerpInt(int start, int end, float u) {
    // Truncates toward zero, eg lerpInt(0, 10, 0.25f) gives 2.
    return (int)(start + u * (end - start));
  }
  
  public static float lerp(float start, float end, float u) {
    return (end - start) * u + start;
  }
  
  /**
   * Interpolate with a cosine curve
   * @param u If 0, returns start; if 1, returns end.
   */
  public static float cosineInterp(float start, float end, float u) {
    // u 0.5 gives the midpoint. The slope is flat at both ends.
    return ((float)Math.cos(Math.PI * u) - 1) * (-(end - start) / 2) + start;
  }
  
  /**
   * Modes 3 and 4 pass u through {@link #passThrough}, modes 2 and 4 blend
   * quaternions and mode 5 copies the first row without blending.
   */
  public static void blendRows(int mode, int size, float u,
    float a[], int aStart, float b[], int bStart, float result[], int iResult)
  {
    // The remap happens before the u == 1 and u == 0 shortcuts, so they test the remapped value.
    if (mode == 3 || mode == 4) {
      u = passThrough(u);
    }
    
    if (u == 1) {
      System.arraycopy(b, bStart, result, iResult, size);
    }
    else if (u == 0 || mode == 5) {
      // Mode 5 keeps the first row for every u below 1.
      System.arraycopy(a, aStart, result, iResult, size);
    }
    else {
      float u2 = 1 - u;
      
      if (mode == 2 || 4 == mode) {
        // The quaternion modes read four floats from each row and ignore size.
        Quaternion.slerp(result, iResult,
          a[aStart + 0], a[aStart + 1], a[aStart + 2], a[aStart + 3],
          b[bStart + 0], b[bStart + 1], b[bStart + 2], b[bStart + 3], u);
      }
      else {
        for (int i = 0; i < size; i++) {
          result[iResult] = u2 * a[aStart] + u * b[bStart];
          aStart++;
          bStart++;
          iResult++;
        }
      }
    }
  }

  private static float passThrough(float u) { return u; }

  public static void resetIdentity(float[] v4) {
    System.arraycopy(IDENTITY_QUAT, 0, v4, 0, 4);
  }

  /**
   * Writes a zero rotation as angle, x, y, z: angle 0 about the z axis.
   */
  public static void setIdentityAxisAngle(float[] angleAxis) {
    angleAxis[0] = 0;
    angleAxis[1] = 0;
    angleAxis[2] = 0;
    angleAxis[3] = 1;
  }

  public static boolean isZero(float[] v3) {
    return v3[0] == 0;
  }
  
  //----------------------------------------
  // AbstractMath
  //----------------------------------------

  /** The first arg is negated if the second is non-zero */
  public static float negateIf(float operand, int shouldReverse) {
    return shouldReverse != 0 ? -operand : operand;
  }

  /** Returns an always-positive value */
  public static float abs(float operand) {
    return Math.abs(operand);
  }

  /** Return 0 if >= 0, else 1 */
  public static int signBit(float operand) {
    return operand >= 0 ? 0 : 1;
  }
  
  /**
   * randomly +- some percentage of the value
   * @param voronoiLerpFactor Eg 0.25
   */
  public static float jitter(float value, float voronoiLerpFactor) {
    // Eg value 8 and factor 0.25 give a result from 6 up to, but not including, 10.
    float d = value * voronoiLerpFactor *
    (nextFloat() * 2 - 1);
    
    return value + d;
  }
  
  /**
   * @param scale The distance at which the result falls to 0
   * @param supp Added to 1 to give the power applied to the falloff
   * @param d Distance from the location of maximum influence.
   */
  public static float smoothStep(float scale, float supp,
    float d)
  {
    // Eg scale 10, supp 1, d 5 gives 0.5 squared = 0.25. A d at or beyond scale clamps the base to
    // 0.
    return (float)MathUtil.pow(Math.max(0, 1 - d / scale), 1 + supp);
  }

  /**
   * Return an index matching a name like ORDER_ROW_MAJOR
   */
  public static int orderIndex(String name) {
    return StringUtil.indexOf(ORDER_NAMES, name);
  }
  
  private static final String[] ORDER_NAMES = {
    "ORDER_ROW_MAJOR",
    "ORDER_COLUMN_MAJOR",
  };

  public static final Shape defaultTable = EmptyShape.getInstance();

  public static final Shape DEFAULT_SHAPE = defaultTable;
  
  public static int digitCount(int d, int base) {
    int count = 0;
    
    // The do-while counts 0 as one digit, eg 255 in base 16 gives 2. Any negative d gives 1.
    do {
      count++;
      d /= base;
    } while (d > 0);
    
    return count;
  }

  /**
   * Whole part of the logarithm of d, eg 255 in base 10 gives 2. 0 and negatives give 0.
   */
  public static int logBase(int d, int base) {
    return digitCount(d, base) - 1;
  }
}
