/*
 * Passes an appearance's stored attribute sets to the shader renderer in one fixed sequence, and
 * copies itself as the same subclass.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.state.Appearance;
import com.nornetor.render.state.AttributeFactory;

/**
 * Appearance of the shader pipeline: hands its attribute handlers and textures to the renderer.
 */
public class ShaderAppearance extends Appearance
{
    public ShaderAppearance(AttributeFactory context)
    {
        super(context);
    }

    protected ShaderAppearance(ShaderAppearance other)
    {
        super(other);
    }

    @Override
    public Object copy()
    {
        return new ShaderAppearance(this);
    }

    /**
     * The target must be a BatchRenderer or the cast throws. Null colour and stencil attributes
     * fall back to defaults, and alpha 0–255 becomes a 0–1 factor: 128 gives about 0.502.
     */
    @Override
    public void applyState(RenderTarget target, int alpha)
    {
        final BatchRenderer renderer = (BatchRenderer) target;
        renderer.applyDepthState(colorAttrs == null ? defaultColor : colorAttrs);
        renderer.applyFogState(pointAttrs);
        renderer.applyMaterial(lightAttrs, alpha / 255.0F);
        renderer.applyCullState(stencilAttrs == null ? defaultStencil : stencilAttrs);
        renderer.bindTextures(slots);
    }
}
