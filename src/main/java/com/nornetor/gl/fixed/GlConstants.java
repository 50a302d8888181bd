/*
 * Converts the engine's small integer codes into OpenGL ES 1.x enum values for data types,
 * primitive modes, depth functions, texture wrap, filtering, combine mode and pixel format. Most
 * converters are switches that fall back to a fixed default for codes they do not list. Primitive
 * modes are looked up in an array by index instead. The renderer and state classes in this package
 * call these converters just before passing the result to GL.
 */
package com.nornetor.gl.fixed;

import javax.microedition.khronos.opengles.GL10;

public class GlConstants {

    /**
     * Indexed directly by the mode code, so code 3 gives GL_TRIANGLES.
     */
    static final int[] modeTable = new int[] { GL10.GL_POINTS, GL10.GL_LINES,
            GL10.GL_LINE_STRIP, GL10.GL_TRIANGLES, GL10.GL_TRIANGLE_STRIP };

    /**
     * Index i selects the i-th blend factor in source, destination, then saturate order.
     */
    static final int[] blendTable = new int[] {
            GL10.GL_ZERO, GL10.GL_ONE,
            GL10.GL_SRC_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR,
            GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA,
            GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_DST_COLOR,
            GL10.GL_DST_ALPHA, GL10.GL_ONE_MINUS_DST_ALPHA,
            GL10.GL_SRC_ALPHA_SATURATE

    };

    /**
     * Codes with no case return Integer.MIN_VALUE, which matches no GL type constant, so a caller
     * can test for it.
     */
    public static int toGlDataType(int dataType) {
        int glDataType = Integer.MIN_VALUE;
        switch (dataType) {
        case 0:
            glDataType = GL10.GL_BYTE;
            break;
        case 1:
            glDataType = GL10.GL_SHORT;
            break;
        case 66:
            glDataType = GL10.GL_FIXED;
            break;
        case 4:
            glDataType = GL10.GL_FLOAT;
            break;
        case 128:
            glDataType = GL10.GL_UNSIGNED_BYTE;
            break;
        case 129:
            glDataType = GL10.GL_UNSIGNED_SHORT;
            break;
        }
        return glDataType;
    }

    /**
     * Codes outside 0..4 throw ArrayIndexOutOfBoundsException instead of falling back to a
     * default.
     */
    public static int lookupMode(int mode) {
        return modeTable[mode];
    }

    public static int toGlDepthFunc(int stencilTest) {
        int func = 0;
        switch (stencilTest) {
        case 0:
            func = GL10.GL_NEVER;
            break;
        case 1:
            func = GL10.GL_LESS;
            break;
        case 2:
            func = GL10.GL_EQUAL;
            break;
        case 3:
            func = GL10.GL_LEQUAL;
            break;
        case 4:
            func = GL10.GL_GREATER;
            break;
        case 5:
            func = GL10.GL_NOTEQUAL;
            break;
        case 6:
            func = GL10.GL_GEQUAL;
            break;
        case 7:
            func = GL10.GL_ALWAYS;
            break;
        default:
            func = toGlCombine(7);
            break;
        }
        return func;
    }

    public static int toGlWrap(int surfaceWrap) {
        // Only code 0 clamps; every other code, negative ones included, repeats.
        return surfaceWrap == 0 ? GL10.GL_CLAMP_TO_EDGE
                : GL10.GL_REPEAT;
    }

    /**
     * Filter code 1 picks nearest sampling within a level and any other filter code picks linear;
     * mipFilter chooses no mipmaps, nearest level, or blended levels. For example, (1, 1) gives
     * GL_NEAREST_MIPMAP_NEAREST and (0, 3) gives GL_LINEAR. A mipFilter outside 0..2 leaves
     * GL_NEAREST.
     */
    public static int toGlFilter(int mipFilter, int filter) {
        int glFilter = GL10.GL_NEAREST;
        switch (mipFilter) {
        case 0:
            if (filter != 1) {
                glFilter = GL10.GL_LINEAR;
            }
            break;
        case 1:
            glFilter = filter == 1 ? GL10.GL_NEAREST_MIPMAP_NEAREST : GL10.GL_LINEAR_MIPMAP_NEAREST;
            break;
        case 2:
            glFilter = filter == 1 ? GL10.GL_NEAREST_MIPMAP_LINEAR : GL10.GL_LINEAR_MIPMAP_LINEAR;
            break;
        }
        return glFilter;
    }

    public static int toGlMagFilter(int filter) {
        // Only code 2 gives linear magnification; all others give nearest.
        return filter == 2 ? GL10.GL_LINEAR
                : GL10.GL_NEAREST;
    }

    public static int toGlCombine(int combine) {
        // Code 3 and any unlisted code keep GL_MODULATE.
        int glCombine = GL10.GL_MODULATE;
        switch (combine) {
        case 0:
            glCombine = GL10.GL_ADD;
            break;
        case 1:
            glCombine = GL10.GL_BLEND;
            break;
        case 2:
            glCombine = GL10.GL_DECAL;
            break;
        case 4:
            glCombine = GL10.GL_REPLACE;
            break;
        }
        return glCombine;
    }

    public static int toGlFormat(int colorType) {
        // Codes 1, 2 and any unlisted code keep four-channel GL_RGBA.
        int glFormat = GL10.GL_RGBA;
        switch (colorType) {
        case 0:
            glFormat = GL10.GL_RGB;
            break;
        case 3:
            glFormat = GL10.GL_ALPHA;
            break;
        case 4:
            glFormat = GL10.GL_LUMINANCE;
            break;
        case 5:
            glFormat = GL10.GL_LUMINANCE_ALPHA;
            break;
        }
        return glFormat;
    }

    public static int toGlMipFilter(int mipFilter) {
        int glMipFilter = GL10.GL_LINEAR;
        switch (mipFilter) {
        case 1:
            glMipFilter = GL10.GL_EXP;
            break;
        case 2:
            glMipFilter = GL10.GL_EXP2;
            break;
        }
        return glMipFilter;
    }
}
