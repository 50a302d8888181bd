/*
 * Maps node indices to the shader pipeline's renderer and state classes, building a new object on
 * each request and leaving any other index to the inherited factory.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.gl.render.NodeFactory;
import com.nornetor.resource.ResourceBank;

/**
 * Node factory of the OpenGL ES 2.0 pipeline: the renderer and the state classes that feed its
 * shaders.
 */
public class ShaderStateFactory extends NodeFactory
{
    public ShaderStateFactory(ResourceBank bank)
    {
        super(bank);
    }

    /**
     * Case 101 wraps getDevice(), which must be a StateRenderer or the cast throws. Only the
     * inherited factory reads flags and param.
     */
    @Override
    protected Object createNode(int index, int flags, Object param)
    {
        switch (index) {
        case 101:
            return new BatchRenderer((StateRenderer) getDevice());
        case 403:
            return new ShaderLightState(this);
        case 404:
            return new BlendState(this);
        case 408:
            return new ShaderFogState(this);
        case 409:
            return new ShaderDepthState(this);
        case 410:
            return new CullState(this);
        case 411:
            return new ShaderMaterialState(this);
        case 412:
            return new ShaderAppearance(this);
        default:
            return super.createNode(index, flags, param);
        }
    }
}
