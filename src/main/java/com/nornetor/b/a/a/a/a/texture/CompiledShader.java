/*
 * Holds one GL shader's type, GLSL source, flag bits and GL handle, and turns the source into a
 * handle on demand. compile runs the shared compileSource routine and stores its result as the
 * handle, which getValue exposes through IntValue. A handle of 0 means the shader is not compiled
 * yet or failed to compile. The static helpers build array declarations that generated shader
 * sources splice in.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.buffer.IntValue;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.log.Log2;
import com.nornetor.c.text.StringUtil;

public abstract class CompiledShader extends BitFlags implements IntValue
{
    // shader type
    private final int shaderType;
    
    // shader info
    private final String source;
    
    public static final String[] TEX_MATRIX_UNIFORMS = StringUtil.numberedStrings("u_TexMatrix", 0, 2);
    public static final String[] TEX_SAMPLER_UNIFORMS = StringUtil.numberedStrings("u_TexSampler", 0, 2);
    
    private int handle;
    
    public CompiledShader(int shaderType, String source, int flags)
    {
        this.shaderType = shaderType;
        this.source = source;
        addFlags(flags);
    }

    @Override
    public final int getValue()
    {
        return handle;
    }
    
    @Override
    public void setValue(int _handle)
    {
        this.handle = _handle;
    }
    
    public void setSource(String content)
    {
    }
    
    protected int compile(GlInterface gl)
    {
        setValue(compileSource(gl, shaderType, source));
        return handle;
    }

    /**
     * Creates, uploads and compiles a shader, then queries the compile status. On failure the info
     * log is read before the shader is deleted, so the log can be reported together with the full
     * source. If the error report returns, the method returns 0.
     */
    protected static int compileSource(GlInterface gl, int shaderType, String source)
    {
        int id = gl.glCreateShader(shaderType);

        if( id == 0 )
        {
            Log2.throwArgumentError("Shader", "compile", "Could not create shader "+shaderType);
        }
        else
        {
            // upload shader source
            gl.glShaderSource(id, source);

            // compile shader
            gl.glCompileShader(id);

            final int[] status = new int[1];
            gl.glGetShaderiv(id, 35713, status, 0); // Get the compilation status (GL_COMPILE_STATUS)

            if( status[0] == 0 )
            {
                final String infoLog = gl.glGetShaderInfoLog(id);
                gl.glDeleteShader(id);
                Log2.throwArgumentError("Shader", "compile", "Could not compile shader "+shaderType+": "+infoLog+"\n"+source);
                id = 0;
            }
        }
        return id;
    }
    
    protected static String texCoordDecl(int unitCount)
    {
        return "vec2 v_TexCoord["+unitCount+"]";
    }
    
    protected static String lightsDecl(int lightCount)
    {
        // Each light takes four vec4 entries, so 8 lights give vec4 u_Lights[32].
        return "vec4 u_Lights["+(lightCount * 4)+"]";
    }
}
