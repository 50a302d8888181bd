/*
 * Generates GLSL vertex shader source from a bit set of vertex flags, and names the result. Flag 4
 * switches the color from the u_DrawColor uniform to the a_Color attribute. The LIGHTS_MASK bits
 * add per-light ambient and diffuse lighting, bit 64 shifted by the unit index adds a texture
 * coordinate, and 0x100 adds fog. buildSource declares every attribute, uniform and varying that a
 * later statement uses, then writes main. buildName labels the same choices.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.packing.BitUtils;
import com.nornetor.core.render.node.RenderFlags;
import com.nornetor.c.text.StringUtil;

public class VertexShader extends CompiledShader
{
    // flag bits of all lights
    public static final int LIGHTS_MASK = BitUtils.repeatBits(1024, 8);
    
    public static final String[] TEX_COORD_NAMES = StringUtil.numberedStrings("a_TexCoord", 0, 2);
    
    public VertexShader(String source, int flags)
    {
        super(35633, source, flags); // GL_VERTEX_SHADER
    }

    protected static int lightBit(int ndx)
    {
        return BitUtils.repeatBits(1024, ndx);
    }
            
    public static String buildSource(int vtxFlags, int maxUnits, int maxLights)
    {
        String shaderSource = "attribute vec4 a_Position;"
                + "\nuniform mat4 u_MVPMatrix;"
                + "\nvarying vec4 v_VtxColor;\n";
        if( (vtxFlags & 4) != 0 )
        {
            shaderSource += "attribute vec4 a_Color;\n";
        }
        if( (vtxFlags & LIGHTS_MASK) != 0 )
        {
            shaderSource += "attribute vec3 a_Normal;\n"
                    + "uniform mat4 u_MVMatrix;\n"
                    + "uniform " + lightsDecl(maxLights)+ ";\n"
                    + "uniform vec4 u_Material[5];\n";
            // With lighting, u_DrawColor is needed only when bit 0x200 takes the material colors
            // from the draw color, which happens when there is no per-vertex color.
            if( (vtxFlags & 0x200) != 0 && (vtxFlags & 4) == 0 )
            {
                shaderSource += "uniform vec4 u_DrawColor;\n";
            }
        }
        else if( (vtxFlags & 4) == 0 )
        {
            // An unlit shader without per-vertex color takes its color from u_DrawColor.
            shaderSource += "uniform vec4 u_DrawColor;\n";
        }

        // add texture support
        if( (vtxFlags & RenderFlags.TEXTURE_BITS) != 0 )
        {
            if( TEX_MATRIX_UNIFORMS != null )
            {
                shaderSource += "uniform mat4 "+TEX_MATRIX_UNIFORMS[0]+";\n";
            }
            // The varying array is sized for maxUnits even when fewer units are enabled; main
            // writes only the enabled units.
            shaderSource += "varying "+texCoordDecl(maxUnits)+";\n";
            for( int i = 0; i < maxUnits; i++ )
            {
                if( (vtxFlags & (64 << i)) != 0 )
                {
                    shaderSource += "attribute vec2 "+TEX_COORD_NAMES[i]+";\n";
                }
            }
        }

        // add fog-specific variables
        if( (vtxFlags & 0x100) != 0 )
        {
             shaderSource += "uniform int u_FogMode;\n"
                     + "uniform float u_FogData[3];\n"
                     + "varying float v_FogIntensity;\n";
             // Lighting already declares u_MVMatrix, so fog declares it only when no light bit is
             // set, which avoids a duplicate declaration.
             if( (vtxFlags & LIGHTS_MASK) == 0 )
             {
                 shaderSource += "uniform mat4 u_MVMatrix;\n";
             }
        }

        // main function and texture coordinates
        shaderSource += "void main() {"
                + "\n  vec4 vertexColor;\n";
        if( (vtxFlags & RenderFlags.TEXTURE_BITS) != 0 )
        {
            for( int i = 0; i < maxUnits; i++ )
            {
                if( (vtxFlags & (64 << i)) != 0 )
                {
                    if( TEX_MATRIX_UNIFORMS != null )
                    {
                        // The coordinate is extended to vec4(s, t, 0, 1), transformed by the
                        // matrix, and cut back to its first two components.
                        shaderSource +=  "  v_TexCoord["+i+"] = vec2("+TEX_MATRIX_UNIFORMS[0]+" * vec4("+TEX_COORD_NAMES[i]+", 0, 1));\n";
                    }
                    else
                    {
                        shaderSource +=  "  v_TexCoord["+i+"] = "+TEX_COORD_NAMES[i]+";\n";
                    }
                }
            }
        }
        // A lit shader starts from u_Material[3] and adds ambient and diffuse terms for each
        // light. Bit 0x200 takes both material colors from a_Color or u_DrawColor instead of
        // u_Material[0] and u_Material[1].
        if( (vtxFlags & LIGHTS_MASK) != 0 )
        {
            // choose the source of the material colors
            if( (vtxFlags & 0x200) != 0 )
            {
                if( (vtxFlags & 4) != 0 )
                {
                    shaderSource += "  vec4 materialColorAmbient = a_Color;\n"
                         + "  vec4 materialColorDiffuse = a_Color;\n";
                }
                else
                {
                    shaderSource += "  vec4 materialColorAmbient = u_DrawColor;\n"
                         + "  vec4 materialColorDiffuse = u_DrawColor;\n";
                }
            }
            else
            {
                shaderSource += "  vec4 materialColorAmbient = u_Material[0];\n"
                     + "  vec4 materialColorDiffuse = u_Material[1];\n";
            }

            // rotate and normalize the normal vector for this vertex
            shaderSource += "  vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n"
                    + "  float diffuseIntensity;\n"
                    + "  vertexColor = u_Material[3];\n";

            // unroll the light loop: ambient and diffuse terms for each enabled light
            for( int i = 0; i < maxLights; i++ )
            {
                // Light i reads four vec4 entries starting at 4*i: ambient at +0, diffuse at +1
                // and direction at +3. For example, light 2 uses u_Lights[8], u_Lights[9] and
                // u_Lights[11]. The diffuse factor is the dot product of the normal and the
                // direction, clamped at 0.
                if( (vtxFlags & (1024 << i)) != 0 )
                {
                    int lightIndex = i * 4;
                    shaderSource += "  vertexColor += materialColorAmbient * u_Lights["+(lightIndex+0)+"];"
                            + "\n  diffuseIntensity = dot(modelViewNormal, vec3(u_Lights["+(lightIndex+3)+"]));"
                            + "\n  diffuseIntensity = max(diffuseIntensity, 0.0);"
                            + "\n  vertexColor += materialColorDiffuse * u_Lights["+(lightIndex+1)+"] * diffuseIntensity;\n";
                }
            }
        }
        else if( (vtxFlags & 4) != 0 )
        {
            shaderSource += "  vertexColor = a_Color;\n";
        }
        else
        {
            shaderSource += "  vertexColor = u_DrawColor;\n";
        }

        // add fog intensity using various formulas
        if( (vtxFlags & 0x100) != 0 )
        {
            // Fog mode 0 is linear, (u_FogData[0] - eyeDist) * u_FogData[1]. Mode 1 is
            // exp2(-eyeDist * u_FogData[2]), and mode 2 squares the scaled distance first.
            // Negative modes keep an intensity of 1, and the result is clamped to 0..1. For
            // example, with u_FogData[2] = 0.5 at distance 4, mode 1 gives exp2(-2) = 0.25 and
            // mode 2 gives exp2(-4) = 0.0625.
            shaderSource += "  vec3 viewPos = vec3(u_MVMatrix * a_Position);\n"
                    + "  float eyeDist = length(viewPos);\n"
                    + "  float fogIntensity = 1.0;\n"
                    + "  if (u_FogMode == 0)\n"
                    + "  {\n"
                    + "    fogIntensity = (u_FogData[0] - eyeDist) * u_FogData[1];\n"
                    + "  }\n"
                    + "  else if (u_FogMode >= 1)\n"
                    + "  {\n"
                    + "    float scaledDist = eyeDist * u_FogData[2];\n"
                    + "    if (u_FogMode == 2)\n"
                    + "    {\n"
                    + "      scaledDist *= scaledDist;\n"
                    + "    }\n"
                    + "    fogIntensity = exp2(-scaledDist);\n"
                    + "  }\n"
                    + "  v_FogIntensity = clamp(fogIntensity, 0.0, 1.0);\n";
        }
        // Both outputs are written last, so each branch above only has to fill vertexColor.
        shaderSource += "  v_VtxColor = vertexColor;"
                + "\n  gl_Position = u_MVPMatrix * a_Position;"
                + "\n}\n";
        return shaderSource;
    }

    /**
     * Names start with VS_VtxColor or VS_DrawColor depending on flag 4. They gain _Tex and _Lights
     * suffixes, using BitUtils.countMatchingBits over the texture and light bits, when those bits
     * are set.
     */
    public static String buildName(int vtxFlags, int maxUnits, int maxLights)
    {
        String name;
        if( (vtxFlags & 4) != 0 )
        {
            name = "VS_VtxColor";
        }
        else
        {
            name = "VS_DrawColor";
        }
        if( (vtxFlags & RenderFlags.TEXTURE_BITS) != 0 )
        {
            name += "_Tex"+BitUtils.countMatchingBits(vtxFlags, 64, maxUnits);
        }
        if( (vtxFlags & LIGHTS_MASK) != 0 )
        {
            name += "_Lights"+BitUtils.countMatchingBits(vtxFlags, 1024, maxLights);
        }
        return name;
    }
}
