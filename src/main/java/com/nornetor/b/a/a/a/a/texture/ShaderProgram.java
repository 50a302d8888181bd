/*
 * Links a vertex shader and a fragment shader into a GL program and records where its attributes
 * and uniforms live. link compiles either shader whose handle is still 0, links the program and
 * stores its id. Only then does it query locations, since every lookup reads programId. Attribute
 * locations are kept beside a parallel array of kind codes, and each uniform found becomes a
 * UniformBinding from the renderer. use must follow a successful link: it activates the program,
 * enables the attribute count and every binding. refresh pushes current values through each
 * binding's update.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.IntArray;
import com.nornetor.array.ObjectArray;
import com.nornetor.buffer.IntValue;
import com.nornetor.c.log.Log2;
import com.nornetor.gl.render.EglHost;

public class ShaderProgram implements IntValue
{
    // information needed to create the program
    final VertexShader vertexShader;
    final FragmentShader fragmentShader;
    
    /**
     * Parallel arrays: attribKinds[i] is the kind code for attribLocations[i]. The codes are 1 for
     * position, 2 for normal, 3 for color and 5 for each texture coordinate.
     */
    int[] attribLocations;
    int[] attribKinds;
    
    // program state
    protected UniformBinding[] bindings;
    int programId = 0;
    /**
     * Starts at -1, so the first use brings it to 0.
     */
    int useCount = -1;
    private final EglHost context;
    
    public ShaderProgram(EglHost context, VertexShader vertexShader, FragmentShader fragmentShader)
    {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void setValue(int _handle)
    {
        this.programId = _handle;
    }

    @Override
    public final int getValue()
    {
        return programId;
    }

    public final boolean isCreated()
    {
        return this.programId != 0;
    }

    protected int link(BatchRenderer context)
    {
        // The BatchRenderer parameter shadows the EglHost field of the same name; GL calls go
        // through the renderer.
        final GlInterface gl = context.gl;
        int vtx = this.vertexShader.getValue();
        if( vtx == 0 )
        {
            vtx = this.vertexShader.compile(gl);
        }
        int tex = this.fragmentShader.getValue();
        if( tex == 0 )
        {
            tex = this.fragmentShader.compile(gl);
        }

        int result = gl.glCreateProgram();
        if( result == 0 )
        {
            Log2.throwArgumentError("ShaderProgram", "load", "Could not create program!");
        }
        else
        {
            // attach the shaders and link
            gl.glAttachShader(result, vtx);
            gl.glAttachShader(result, tex);
            gl.glLinkProgram(result);

            final int[] status = new int[1];
            gl.glGetProgramiv(result, 35714, status, 0); // GL_LINK_STATUS
            // Any link status other than 1 counts as failure. The info log is read before the
            // program is deleted, and if the error report returns, the id becomes 0.
            if( status[0] != 1 )
            {
                final String infoLog = gl.glGetProgramInfoLog(result);
                gl.glDeleteProgram(result);
                Log2.throwArgumentError("ShaderProgram", "load", "Could not link program: "+infoLog);
                result = 0;
            }
        }
        // A failed link stores 0, which leaves isCreated false and skips the location lookups.
        setValue(result);

        if( result != 0 )
        {
            setupAttributes(context);
        }
        return result;
    }

    private void setupAttributes(BatchRenderer context)
    {
        final GlInterface gl = context.gl;
        final ObjectArray myBindings = new ObjectArray(4, 8);

        // attrib locations
        final IntArray locations = new IntArray(4, 4);
        final IntArray kinds = new IntArray(4, 4);
        // Each attribute is recorded only when the linked program has it, so a program without
        // normals gets no normal entry.
        int index = lookupLocation(gl, "a_Position");
        if( index != -1 )
        {
            locations.add(index);
            kinds.add(1);
        }

        index = lookupLocation(gl, "a_Normal");
        if( index != -1 )
        {
            locations.add(index);
            kinds.add(2);
        }

        index = lookupLocation(gl, "a_Color");
        if( index != -1 )
        {
            locations.add(index);
            kinds.add(3);
        }
        // Texture coordinates are taken in order up to the first missing name, each with kind 5.
        int[] texIndices = lookupLocations(gl, VertexShader.TEX_COORD_NAMES);
        if( texIndices != null )
        {
            locations.addAll(texIndices);
            for( int i = 0; i < texIndices.length; i++ )
            {
                kinds.add(5);
            }
        }
        this.attribLocations = locations.toArray();
        this.attribKinds = kinds.toArray();

        // uniform locations
        setupUniforms(context, myBindings);
        this.bindings = new UniformBinding[myBindings.size()];
        myBindings.copyTo(this.bindings);
    }

    private void setupUniforms(BatchRenderer context, ObjectArray myBindings)
    {
        final GlInterface gl = context.gl;

        // model-view matrix
        int index = lookupLocation(gl, "u_MVMatrix");
        if( index != -1 )
        {
            myBindings.add(context.new ModelViewMatrixBinding(index));
        }
        // model-view-projection matrix
        index = lookupLocation(gl, "u_MVPMatrix");
        if( index != -1 )
        {
            myBindings.add(context.new ModelViewProjectionBinding(index));
        }
        // draw color
        index = lookupLocation(gl, "u_DrawColor");
        if( index != -1 )
        {
            myBindings.add(context.new DrawColorBinding(index));
        }
        // texture unit support
        int unitCount = this.context.getTextureUnitCount();
        for( int unit = 0; unit < unitCount; unit++ )
        {
            if( VertexShader.TEX_MATRIX_UNIFORMS != null )
            {
                index = lookupLocation(gl, VertexShader.TEX_MATRIX_UNIFORMS[unit]);
                if( index != -1 )
                {
                    myBindings.add(context.new TexMatrixBinding(index, unit));
                }
            }

            index = lookupLocation(gl, VertexShader.TEX_SAMPLER_UNIFORMS[unit]);
            if( index != -1 )
            {
                myBindings.add(context.new TexSamplerBinding(index, unit));
            }
        }

        // lights
        index = lookupLocation(gl, "u_Lights");
        if( index != -1 )
        {
            myBindings.add(context.new LightsBinding(index));
        }

        // material
        index = lookupLocation(gl, "u_Material");
        if( index != -1 )
        {
            myBindings.add(context.new MaterialBinding(index));
        }

        // alpha threshold
        index = lookupLocation(gl, "u_AlphaThreshold");
        if( index != -1 )
        {
            myBindings.add(context.new AlphaThresholdBinding(index));
        }

        // fog
        index = lookupLocation(gl, "u_FogMode");
        if( index != -1 )
        {
            // Fog is bound only when u_FogMode exists. The data and color locations are looked up
            // alongside it and may be -1 when the program lacks them.
            myBindings.add(context.new FogBinding(index, lookupLocation(gl, "u_FogData"), lookupLocation(gl, "u_FogColor")));
        }
    }

    private int lookupLocation(GlInterface gl, String varName)
    {
        // The a_ prefix decides between an attribute query and a uniform query; the callers treat
        // -1 as an absent name.
        return varName.startsWith("a_") ? gl.glGetAttribLocation(programId, varName) : gl.glGetUniformLocation(programId, varName);
    }

    private int[] lookupLocations(GlInterface gl, String[] varNames)
    {
        int index = 0;
        final int[] locations = new int[varNames.length];
        final int count = locations.length;
        for( ; index < count; index++ )
        {
            int loc = lookupLocation(gl, varNames[index]);
            if( loc == -1 )
            {
                break;
            }
            locations[index] = loc;
        }
        // The lookup stops at the first name the program lacks, so a gap ends the list. If the
        // first name is found and the second is not, the result holds one location; a miss on the
        // first name gives null.
        return (index == 0) ? null : ArrayUtil.copyInto(locations, new int[index]);
    }

    public void use(BatchRenderer context)
    {
        context.gl.glUseProgram(programId);
        // Tells the renderer how many attribute arrays this program uses, which is the length of
        // attribLocations.
        context.setEnabledAttribs(this.attribLocations.length);

        final int count = bindings.length;
        for( int i = 0; i < count; i++ )
        {
            bindings[i].enable();
        }
        useCount++;
    }

    void refresh()
    {
        final int count = bindings.length;
        for( int i = 0; i < count; i++ )
        {
            bindings[i].update();
        }
    }
}
