/*
 * Supplies inverse trigonometry, a series-based power and float bit decoding in plain Java
 * arithmetic. asin and acos are built on atan, which folds the sign and splits positive inputs
 * into three bands before a rational polynomial, and atan2 corrects atan's result by quadrant. pow
 * multiplies for whole exponents and otherwise sums a logarithm series and then an exponential
 * series. intBitsToFloat scales through MathUtil.pow, which goes to MathUtil's installed impl
 * rather than this instance.
 */
package com.nornetor.mathutil;

import com.nornetor.c.log.Log2;

public class MathImpl {
  private static final double PI_OVER_TWO = Math.PI / 2;

  public MathImpl() { }
  
  //----------------------------------------
  // Implementations
  //----------------------------------------
  
  public double acos(final double a) {
    // Out-of-domain input gives NaN; otherwise acos is the complement of asin.
    if (a > 1.0 || a < -1.0) return java.lang.Double.NaN;
    return PI_OVER_TWO - asin(a);
  }

  public double asin(double a) {
    boolean negative = false;
    
    // asin is odd, so it works on |a| and restores the sign at the end.
    if (a < 0.0) {
      a = -a;
      negative = true;
    }
    
    if (a > 1.0) return java.lang.Double.NaN;
    
    // x is the cosine of the angle, so asin(a) = atan(a / x).
    final double x = Math.sqrt(1.0 - (a * a));

    // Near 1, x tends to 0 and a / x grows without bound, so the complement pi/2 - atan(x / a) is
    // used; at a = 1 this is pi/2 - atan(0) = pi/2.
    if (a > 0.7) {
      a = PI_OVER_TWO - atan(x / a);
    }
    else {
      a = atan(a / x);
    }
    
    if (negative) a = -a;
    
    return a;
  }

  public double atan(double x) {
    // atan is odd, so only non-negative arguments reach atanReduce; zero takes the second branch
    // and still gives 0.
    return x > 0.0 ? atanReduce(x) : -atanReduce(-x);
  }
  
  public double atan2(final double y, final double x) {
    double w;
    
    // Holds when x is zero or too small to change y, and the angle is then taken as straight up or
    // down by y's sign.
    if (y + x == y) {
      w = y >= 0.0 ? PI_OVER_TWO : -PI_OVER_TWO;
    }
    else {
      w = atan(y / x);
      
      // Moves atan's principal value into the left half-plane: y = 1, x = -1 gives atan(-1) =
      // -pi/4, plus pi, for 3pi/4.
      if (x < 0.0)
        if (w <= 0.0) w += Math.PI;
        else w -= Math.PI;
        
    }
    
    return w;
  }
  
  /**
   * Series approximation of x raised to the given power. A negative power is
   * handled by inverting x.
   */
  public double pow(final double x, final double pow) {
    if (pow < 0) {
      Log2.throwArgumentError("MathUtilExt", "pow", "This method is unreliable with negative exponents and needs to be overridden!");

      // Uses x^p = (1/x)^(-p) so that the series only sees a positive exponent.
      return powSeries(1 / x, pow * -1);
    }

    return powSeries(x, pow);
  }

  static double powSeries(final double x, final double pow) {
    double total;
    
    // The square root of a square is |x - 1|, so per is set when the base is more than 1 away from
    // 1.
    boolean per = false;

    // Bases far from 1 use a series in x / (x - 1) for the logarithm
    if (Math.sqrt((x - 1) * (x - 1)) <= 1) per = false;
    else per = true;

    // Whole exponents multiply x in pow times: x = 3, pow = 2 gives 1 * 3 * 3 = 9, and pow 0 gives
    // 1.
    if ((pow - Math.floor(pow)) == 0) {
      total = 1;
      int i = 0;
      
      while (i < pow) {
        i++;
        total *= x;
      }
    }
    else {
      // Near 1 the log is the series sum of (-1)^(k+1) (x-1)^k / k; otherwise it sums ((x-1)/x)^k
      // / k, the reciprocal of term^k over k, which also converges to ln x.
      final double term = (per) ? x / (x - 1) : x - 1;
      double log = (per) ? 1 / term : term;
      int sign = -1;

      // The series is cut off at k = 29, and the inner loop rebuilds term^k on each pass.
      for (int k = 2; k < 30; k++) {
        double t = term;
        for (int j = 1; j < k; j++) t *= term;

        final double part = (per) ? 1 / (t * k) : t / k;
        log = (per) ? part + log : part * sign + log;

        sign *= -1;
      }

      // Exponential series of log(x) * pow
      final double y = log * pow;

      // e^y is 1 + y plus the terms y^i / i! for i up to 30.
      total = 1 + y;

      for (int i = 2; i <= 30; i++) {
        double t = y;
        for (int m = 1; m < i; m++) t *= y;

        // factor ends as i!: i = 4 gives 2 * 4 * 3 = 24.
        double factor = 2;
        for (int m = i; m > 2; m--) factor *= m;

        total += t / factor;
      }
    }

    return total;
  }

  private static double atanPoly(final double argument) {
    final double x2 = argument * argument;

    // Multiplies the argument by a ratio of polynomials in its square, so the result is odd; it is
    // only fed small reduced arguments.
    return ((((16.15364129822302 * x2 + 268.42548195503974) * x2
      + 1153.029351540485) * x2 + 1780.406316433197) * x2 + 896.7859740366387)
      / (x2 * ((((58.95697050844462 + x2) * x2 + 536.2653740312153) * x2
      + 1666.7838148816338) * x2 + 2079.33497444541) + 896.7859740366387)
      * argument;
  }

  private static double atanReduce(final double argument) {
    // Small arguments go straight to the polynomial, large ones use atan(x) = pi/2 - atan(1/x),
    // and the middle band uses atan(x) = pi/4 + atan((x-1)/(x+1)); for x = 1 that gives pi/4 +
    // atanPoly(0).
    return (argument < 0.41421356237309503)
      ? (atanPoly(argument))
      : ((argument > 2.414213562373095) ? (1.5707963267948966 - atanPoly(1.0 / argument))
        : (0.7853981633974483 + atanPoly((argument - 1.0)
          / (1.0 + argument))));
  }

  public float intBitsToFloat(int bits) {
    float myfloat = 0;
    int s,e,m;

    // Infinities and NaNs are matched first; as ints, the negative NaN range
    // 0xff800001..0xffffffff runs from -8388607 to -1.
    if (bits == 0x7f800000) { // positive infinity
      return java.lang.Float.POSITIVE_INFINITY;
    }
    else if (bits == 0xff800000) { // negative infinity
      return java.lang.Float.NEGATIVE_INFINITY;
    }
    else if ((bits >= 0x7f800001 && bits <= 0x7fffffff) ||
        (bits >= 0xff800001 && bits<= 0xffffffff)) { // NaN Range
      return java.lang.Float.NaN;
    }

    else {
      // calculate the sign
      s = ((bits >> 31) == 0) ? 1 : -1;

      // calculate the exponent
      e = ((bits >> 23) & 0xff);
      // Normal numbers get the hidden bit 23. Zero-exponent values shift the fraction left once
      // instead, which is the same as using exponent 1. Bits 0x3f800000 give e = 127 and m = 2^23,
      // so 2^23 * 2^-23 = 1.
      m = (e == 0) ? (bits & 0x7fffff) << 1 : (bits & 0x7fffff) | 0x800000;

      // Exponent bias (127) plus the 23 mantissa bits
      myfloat = (float)(s*m*MathUtil.pow(2, e - 150));
    }

    return myfloat;
  }

  //----------------------------------------

  public double longBitsToDouble(final long val) {
    Log2.throwIllegalState("MathUtilExt", "longBitsToDouble", "Unimplemented!");
    return 0;
  }
}
