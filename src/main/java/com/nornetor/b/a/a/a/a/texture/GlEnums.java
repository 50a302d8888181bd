/*
 * Static lookups that convert the engine's integer codes for data types, texture formats, wrap
 * modes and filter modes into GL enum values. Codes outside each switch get a fallback value. The
 * arrays are indexed directly, so callers must stay within their bounds.
 */
package com.nornetor.b.a.a.a.a.texture;

public class GlEnums
{
    static final int[] FORMAT_INDEX = 
    {
        0,
        1,
        3,
        4,
        5,
    };
    
    static final int[] BLEND_FACTORS =
    {
        0,      // GL_ZERO
        1,      // GL_ONE
        768,    // GL_SRC_COLOR
        769,    // GL_ONE_MINUS_SRC_COLOR
        770,    // GL_SRC_ALPHA
        771,    // GL_ONE_MINUS_SRC_ALPHA
        774,    // GL_DST_COLOR
        775,    // GL_ONE_MINUS_DST_COLOR
        772,    // GL_DST_ALPHA
        773,    // GL_ONE_MINUS_DST_ALPHA
        776,    // GL_SRC_ALPHA_SATURATE
    };

    /**
     * Unknown data-type codes return Integer.MIN_VALUE, which matches no GL type enum.
     */
    public static int toGlType(int dataType)
    {
        switch (dataType)
        {
            case 0:
                return 5120; // GL_BYTE
            case 1:
                return 5122; // GL_SHORT
            case 4:
                return 5126; // GL_FLOAT
            case 66:
                return 5132; // GL_FIXED
            case 128:
                return 5121; // GL_UNSIGNED_BYTE
            case 129:
                return 5123; // GL_UNSIGNED_SHORT
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Only codes 0 to 4 are valid; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int toFormatIndex(int textureFormat)
    {
        return FORMAT_INDEX[textureFormat];
    }

    /**
     * Wrap code 0 clamps to edge and every other code repeats.
     */
    public static int glWrap(int value)
    {
        // GL_CLAMP_TO_EDGE : GL_REPEAT
        return value == 0 ? 33071 : 10497;
    }

    /**
     * A mipLevel of exactly 1 picks the nearest variant of each mode, and any other mipLevel picks
     * the linear one. For example, value 2 with mipLevel 1 gives GL_NEAREST_MIPMAP_LINEAR. Unknown
     * values fall back to GL_NEAREST.
     */
    public static int glFilter(int value, int mipLevel)
    {
        switch (value)
        {
            case 0:
                // GL_LINEAR : GL_NEAREST
                return mipLevel != 1 ? 9729 : 9728;
            case 1:
                // GL_NEAREST_MIPMAP_NEAREST : GL_LINEAR_MIPMAP_NEAREST
                return mipLevel == 1 ? 9984 : 9985;
            case 2:
                // GL_NEAREST_MIPMAP_LINEAR : GL_LINEAR_MIPMAP_LINEAR
                return mipLevel == 1 ? 9986 : 9987;
            default:
                return 9728; // GL_NEAREST
        }
    }

    /**
     * Only code 2 magnifies linearly; every other code, including 0 and 1, gives GL_NEAREST.
     */
    public static int glMagFilter(int value)
    {
        switch (value)
        {
            case 2:
                return 9729; // GL_LINEAR
            default:
                return 9728; // GL_NEAREST
        }
    }
    
    public static int glNoTexture(int textureId)
    {
        return -1;
    }
    
    public static int glInternalFormat(int textureFormat)
    {
        switch (textureFormat)
        {
            case 0:
                return 6407; // GL_RGB
            case 3:
                return 6406; // GL_ALPHA
            case 4:
                return 6409; // GL_LUMINANCE
            case 5:
                return 6410; // GL_LUMINANCE_ALPHA
            // Codes 1 and 2 and any unlisted value all map to GL_RGBA.
            default:
                return 6408; // GL_RGBA
        }
    }
}
