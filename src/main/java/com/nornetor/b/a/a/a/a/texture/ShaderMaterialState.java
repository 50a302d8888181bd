package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.MaterialAttributes;

/**
 * Material of the shader pipeline: ambient, diffuse, specular and emissive colours, then the
 * shininess, as the five vec4 of u_Material.
 */
public class ShaderMaterialState extends MaterialAttributes
{
    public ShaderMaterialState(RenderContext context)
    {
        super(context);
    }

    protected ShaderMaterialState(ShaderMaterialState other)
    {
        super(other);
    }

    @Override
    public Object copy()
    {
        return new ShaderMaterialState(this);
    }

    /**
     * True when the vertex or draw colour stands in for the material colours.
     */
    public final boolean isColorMaterial()
    {
        return enabled;
    }

    /**
     * The diffuse alpha is scaled by alpha.
     */
    public void write(float[] dst, float alpha)
    {
        System.arraycopy(matrix, 0, dst, 0, 16);
        dst[7] = matrix[7] * alpha;
        dst[16] = shininess;
        dst[17] = 0.0F;
        dst[18] = 0.0F;
        dst[19] = 0.0F;
    }
}
