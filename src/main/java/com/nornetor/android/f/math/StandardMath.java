/*
 * Implements these MathImpl functions by handing each straight to java.lang.Math or Float, so
 * results follow the Java platform's rules.
 */
package com.nornetor.android.f.math;

public class StandardMath extends com.nornetor.mathutil.MathImpl {
    //  functions
    @Override
    public double acos(double x) { return Math.acos(x); }
    
    @Override
    public double asin(double x) { return Math.asin(x); }
    
    @Override
    public double atan(double x) { return Math.atan(x); }
    
    /**
     * Math.atan2 takes y first, so the parameter named x here is the ordinate.
     */
    @Override
    public double atan2(double x, double y) { return Math.atan2(x, y); }
    
    @Override
    public double pow(double x, double y) { return Math.pow(x, y); }
    
    
    //  bit conversion
    @Override
    public float intBitsToFloat(int bits) { return Float.intBitsToFloat(bits); }
}
