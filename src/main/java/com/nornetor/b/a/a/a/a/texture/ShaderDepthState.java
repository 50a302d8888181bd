package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.ColorAttributes;

/**
 * Depth, mask, blend and offset settings of the shader pipeline. As in the fixed pipeline the red
 * mask switches the depth test, green the depth writes, blue the colour writes and alpha the alpha
 * test.
 */
public class ShaderDepthState extends ColorAttributes
{
    public ShaderDepthState(RenderContext factory)
    {
        super(factory);
    }

    protected ShaderDepthState(ShaderDepthState other)
    {
        super(other);
    }

    @Override
    public Object copy()
    {
        return new ShaderDepthState(this);
    }

    public void apply(BatchRenderer renderer)
    {
        final GlInterface gl = renderer.gl;
        if( redMask )
        {
            gl.glEnable(2929); // GL_DEPTH_TEST
            gl.depthMask(greenMask);
        }
        else
        {
            gl.glDisable(2929);
        }
        gl.colorMask(blueMask, blueMask, blueMask, alphaMask);
        // The shaders test alpha themselves: fragments below the threshold are discarded.
        renderer.setAlphaTest(alphaMask, threshold);
        // The factor pair (1, 0) means no blending.
        if( sourceFactor == 1 && destFactor == 0 )
        {
            gl.glDisable(3042); // GL_BLEND
        }
        else
        {
            gl.glEnable(3042);
            gl.blendFunc(GlEnums.BLEND_FACTORS[sourceFactor], GlEnums.BLEND_FACTORS[destFactor]);
        }
        if( offsetFactor == 0.0F && offsetUnits == 0.0F )
        {
            gl.glDisable(32823); // GL_POLYGON_OFFSET_FILL
        }
        else
        {
            gl.glEnable(32823);
            gl.polygonOffset(offsetFactor, offsetUnits);
        }
    }

    /**
     * The state apply() leaves for the default settings.
     */
    public static void applyDefault(BatchRenderer renderer)
    {
        final GlInterface gl = renderer.gl;
        gl.glDisable(2929);
        gl.depthMask(true);
        gl.colorMask(true, true, true, true);
        gl.glDisable(3042);
        gl.glDisable(32823);
        gl.polygonOffset(0.0F, 0.0F);
        renderer.setAlphaTest(false, 0.0F);
    }
}
