/*
 * Generates GLSL ES fragment source from a texture flag word, per-unit combine modes and
 * environment flags, and keeps those inputs with the compiled shader so that a cache can test
 * reuse through matches(). createSource() builds the text in a fixed order: declarations first,
 * then main() starts from the vertex colour, folds in each enabled unit in unit order, applies the
 * alpha discard and finally mixes in fog. unitMode() resolves every mode lookup, and sourceName()
 * labels the same flag word.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.array.ArrayUtil;
import com.nornetor.core.render.node.RenderFlags;
import com.nornetor.packing.BitUtils;

/**
 * Fragment shader for a texture configuration. Flag bits read here are those of VertexShader: 64
 * << i samples texture unit i, 0x100 blends in fog. texUnits holds each unit's combine mode: 0
 * replace, 1 modulate, 2 decal, 3 add; envFlags bit 1 discards fragments below u_AlphaThreshold.
 */
public class FragmentShader extends CompiledShader
{
    private final int[] texUnits;
    private final int envFlags;

    public FragmentShader(String source, int texFlags, int[] texUnits, int envFlags)
    {
        super(35632, source, texFlags); // GL_FRAGMENT_SHADER
        this.texUnits = ArrayUtil.cloneArray(texUnits);
        this.envFlags = envFlags;
    }

    /**
     * True when this shader was built for the same flags, combine modes and environment.
     */
    public boolean matches(int texFlags, int[] texUnits, int envFlags)
    {
        return getFlags() == texFlags && this.envFlags == envFlags && sameModes(this.texUnits, texUnits, texFlags);
    }

    /**
     * Only units 0 and 1 are compared, and only those whose bit is set in texFlags, so the mode of
     * a disabled unit never blocks a match: with texFlags 64, {1, 0} and {1, 3} match. A null
     * array matches only another null array.
     */
    private static boolean sameModes(int[] a, int[] b, int texFlags)
    {
        if( a == null || b == null )
        {
            return a == b;
        }
        for( int i = 0; i < 2; i++ )
        {
            if( (texFlags & (64 << i)) != 0 && unitMode(a, i) != unitMode(b, i) )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array, or an index past the array's end, reads as mode 1 (modulate). For example, {0}
     * gives 0 for unit 0 and 1 for unit 1.
     */
    private static int unitMode(int[] texUnits, int unit)
    {
        return (texUnits != null && unit < texUnits.length) ? texUnits[unit] : 1;
    }

    /**
     * The name depends on texFlags alone, so shaders that differ only in combine modes or envFlags
     * share a name.
     */
    public static String sourceName(int texFlags)
    {
        String name = "FS";
        if( (texFlags & RenderFlags.TEXTURE_BITS) != 0 )
        {
            name += "_Tex"+BitUtils.countMatchingBits(texFlags, 64, 2);
        }
        if( (texFlags & 0x100) != 0 )
        {
            name += "_Fog";
        }
        return name;
    }

    public static String createSource(int texFlags, int maxUnits, int[] texUnits, int envFlags)
    {
        String shaderSource = "precision mediump float;"
                + "\nvarying vec4 v_VtxColor;\n";
        if( (texFlags & RenderFlags.TEXTURE_BITS) != 0 )
        {
            shaderSource += "varying "+texCoordDecl(maxUnits)+";\n";
            // Samplers are declared only for enabled units, which are the same units whose
            // uniforms main() references below.
            for( int i = 0; i < maxUnits; i++ )
            {
                if( (texFlags & (64 << i)) != 0 )
                {
                    shaderSource += "uniform sampler2D "+TEX_SAMPLER_UNIFORMS[i]+";\n";
                }
            }
        }
        if( (texFlags & 0x100) != 0 )
        {
            shaderSource += "varying float v_FogIntensity;\n"
                    + "uniform vec4 u_FogColor;\n";
        }
        if( (envFlags & 1) != 0 )
        {
            shaderSource += "uniform float u_AlphaThreshold;\n";
        }
        shaderSource += "void main() {"
                + "\n  vec4 color = v_VtxColor;\n";
        for( int i = 0; i < maxUnits; i++ )
        {
            if( (texFlags & (64 << i)) != 0 )
            {
                String texel = "texture2D("+TEX_SAMPLER_UNIFORMS[i]+", v_TexCoord["+i+"])";
                switch( unitMode(texUnits, i) )
                {
                case 0:
                    shaderSource += "  color = "+texel+";\n";
                    break;
                // The temporary is suffixed with the unit index so that two decal units never
                // declare the same variable twice in main().
                case 2:
                    shaderSource += "  vec4 decal"+i+" = "+texel+";\n"
                            + "  color = vec4(mix(color.rgb, decal"+i+".rgb, decal"+i+".a), color.a);\n";
                    break;
                // Colours are added but alphas are multiplied, and the texel expression appears
                // twice, so this unit is sampled twice in the source.
                case 3:
                    shaderSource += "  color = vec4(color.rgb + "+texel+".rgb, color.a * "+texel+".a);\n";
                    break;
                default:
                    shaderSource += "  color = color * "+texel+";\n";
                    break;
                }
            }
        }
        // The fog step below rewrites only rgb, so testing alpha before it discards exactly the
        // same fragments.
        if( (envFlags & 1) != 0 )
        {
            shaderSource += "  if (color.a < u_AlphaThreshold) discard;\n";
        }
        // mix weights the fragment colour by v_FogIntensity: an intensity of 0.25 gives 25%
        // fragment colour and 75% u_FogColor, and alpha is kept.
        if( (texFlags & 0x100) != 0 )
        {
            shaderSource += "  color = vec4(mix(u_FogColor.rgb, color.rgb, v_FogIntensity), color.a);\n";
        }
        shaderSource += "  gl_FragColor = color;"
                + "\n}\n";
        return shaderSource;
    }
}
