/*
 * Float division helper; a zero divisor follows Java float rules, giving infinity or NaN.
 */
package com.nornetor.c.q.simulation;

public abstract class FloatMath {
	public static float divide(float a, float b) { return a / b; }
}
