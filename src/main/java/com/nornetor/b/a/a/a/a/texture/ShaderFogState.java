package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.PointAttributes;
import com.nornetor.scene.node.ColorUtil;

/**
 * Fog of the shader pipeline: mode 0 linear from minSize to maxSize, 1 exponential and 2 squared
 * exponential with density size; spriteMode holds the colour.
 */
public class ShaderFogState extends PointAttributes
{
    public ShaderFogState(RenderContext factory)
    {
        super(factory);
    }

    protected ShaderFogState(ShaderFogState other)
    {
        super(other);
    }

    @Override
    public Object copy()
    {
        return new ShaderFogState(this);
    }

    /**
     * Writes the u_FogData values the vertex shader expects: end and 1 / (end - start) for linear
     * fog, and the density scaled to base 2 for the exponential modes.
     */
    public void write(BatchRenderer renderer)
    {
        renderer.fogMode = mode;
        final float[] data = renderer.fogData;
        data[0] = maxSize;
        data[1] = maxSize != minSize ? 1.0F / (maxSize - minSize) : 0.0F;
        // e^(-d*z) = 2^(-d*z*log2(e)); e^(-(d*z)^2) = 2^(-(d*z*sqrt(log2(e)))^2)
        data[2] = mode == 2 ? size * 1.2011224F : size * 1.442695F;
        ColorUtil.unpackColor(spriteMode, 2, renderer.fogColor, 0);
    }
}
