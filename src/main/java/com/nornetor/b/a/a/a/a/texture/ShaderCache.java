/*
 * Caches generated vertex shaders, fragment shaders and the programs that join them, creating each
 * one on first request. getProgram turns a light count into vertex flag bits and resolves both
 * shaders through their lookups. It reuses a program only when that program holds this exact pair
 * of shader objects, and because the shaders are cached too, the same flags lead back to the same
 * program. Nothing is compiled or linked here: new objects are only recorded in the lists, which
 * initSlots later hands to the three buffered writers.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.array.ObjectArray;
import com.nornetor.buffer.BufferedIntWriter;
import com.nornetor.c.flags.BitOps;
import com.nornetor.gl.render.EglHost;

public class ShaderCache
{
    // dynamically created shaders 
    private final ObjectArray vertexShaders = new ObjectArray(8, 8);
    private final ObjectArray fragmentShaders = new ObjectArray(8, 8);
    private final ObjectArray programs = new ObjectArray(8, 8);
    
    private final EglHost context;
    
    protected final BufferedIntWriter vertexSlot;
    protected final BufferedIntWriter texCoordSlot;
    protected final BufferedIntWriter programSlot;
    
    public ShaderCache(EglHost context)
    {
        this.context = context;
        this.vertexSlot = new BufferedIntWriter(context, 2, 0);
        this.texCoordSlot = new BufferedIntWriter(context, 3, 0);
        this.programSlot = new BufferedIntWriter(context, 2, 0);
    }

    /**
     * Registering the shader lets later lookups find it. It stays uncompiled until a program that
     * uses it is linked with a handle of 0.
     */
    public VertexShader createVertexShader(String name, String source, int vtxFlags)
    {
        VertexShader result = new VertexShader(name, vtxFlags);
        result.setSource(source);
        vertexShaders.add(result);
        return result;
    }

    public FragmentShader createFragmentShader(String name, String source, int texFlags, int[] texUnits, int envFlags)
    {
        FragmentShader result = new FragmentShader(name, texFlags, texUnits, envFlags);
        result.setSource(source);
        fragmentShaders.add(result);
        return result;
    }

    /**
     * On a miss, source and name are generated for up to 2 texture units and 8 lights, and the new
     * shader is registered.
     */
    public VertexShader getVertexShader(int vtxFlags)
    {
        VertexShader result = (VertexShader)BitOps.findFirstHolder(vertexShaders, vtxFlags, 3);
        if( result == null )
        {
            String shaderSource = VertexShader.buildSource(vtxFlags, 2, 8);
            String name = VertexShader.buildName(vtxFlags, 2, 8);
            result = createVertexShader(name, shaderSource, vtxFlags);
        }
        return result;
    }

    /**
     * Linear search that returns the first shader whose matches accepts the flags, units and env
     * flags. On a miss, a new shader is generated for 2 units and registered.
     */
    public FragmentShader getFragmentShader(int texFlags, int[] texUnits, int envFlags)
    {
        FragmentShader result = null;
        final int count = fragmentShaders.size();
        for( int i = 0; i < count; i++ )
        {
            FragmentShader shader = (FragmentShader)fragmentShaders.get(i);
            if( shader.matches(texFlags, texUnits, envFlags) )
            {
                result = shader;
                break;
            }
        }
        if( result == null )
        {
            String name = FragmentShader.sourceName(texFlags);
            String shaderSource = FragmentShader.createSource(texFlags, 2, texUnits, envFlags);
            result = createFragmentShader(name, shaderSource, texFlags, texUnits, envFlags);
        }
        return result;
    }

    /**
     * Shaders are compared by reference, not by content, so two equal but separate shader objects
     * never share a program.
     */
    public ShaderProgram findProgram(VertexShader vtx, FragmentShader tex)
    {
        ShaderProgram result = null;
        final int count = programs.size();
        for( int i = 0; i < count; i++ )
        {
            ShaderProgram program = (ShaderProgram)programs.get(i);
            if( (program.vertexShader == vtx) && (program.fragmentShader == tex) )
            {
                result = program;
                break;
            }
        }
        return result;
    }

    public ShaderProgram getProgram(int basicFlags, int texFlags, int lightCount, int[] texUnits, int envFlags)
    {
        int vtxFlags = 0;
        // A light count of zero or less adds no light bits, so the vertex shader is chosen by
        // basicFlags alone.
        if( lightCount > 0 )
        {
            vtxFlags |= VertexShader.lightBit(lightCount);
        }
        VertexShader vtx = getVertexShader(basicFlags | vtxFlags);
        FragmentShader tex = getFragmentShader(texFlags, texUnits, envFlags);

        ShaderProgram result = findProgram(vtx, tex);
        if( result == null )
        {
            result = new ShaderProgram(context, vtx, tex);
            programs.add(result);
        }
        return result;
    }
    
    public void initSlots()
    {
        initSlot(vertexSlot, vertexShaders);
        initSlot(texCoordSlot, fragmentShaders);
        initSlot(programSlot, programs);
    }

    public void initSlot(BufferedIntWriter slot, ObjectArray values)
    {
        slot.transferAll(values, false);
    }
}
