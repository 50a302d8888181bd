/*
 * Subclasses DefaultFormat without adding or overriding any member.
 */
package com.nornetor.android.f.math.ext;

import com.nornetor.engine.math.format.DefaultFormat;

@SuppressWarnings("WeakerAccess")
public class StandardMathExt extends DefaultFormat {
}
