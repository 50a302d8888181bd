package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Spotlight;
import com.nornetor.scene.node.ColorUtil;

/**
 * Light of the shader pipeline. Each light fills four vec4 of u_Lights: ambient, diffuse,
 * specular, and the direction toward the light in eye space.
 */
public class ShaderLightState extends Spotlight
{
    private static final Vector3 direction = new Vector3();

    public ShaderLightState(RenderContext context)
    {
        super(context);
    }

    protected ShaderLightState(ShaderLightState other)
    {
        super(other);
    }

    @Override
    public Object copy()
    {
        return new ShaderLightState(this);
    }

    /**
     * Mode 0 is ambient light only; the other modes give diffuse and specular light along the
     * light's direction, xform taking it into eye space.
     */
    public void write(float[] dst, int offset, RotatableTransform xform)
    {
        final int ambient = offset, diffuse = offset + 4, specular = offset + 8, dir = offset + 12;
        ColorUtil.unpackColor(color, 2, dst, diffuse);
        for( int i = 0; i < 3; i++ )
        {
            dst[diffuse + i] *= intensity;
        }
        if( mode == 0 )
        {
            System.arraycopy(dst, diffuse, dst, ambient, 4);
            for( int i = 0; i < 4; i++ )
            {
                dst[diffuse + i] = 0.0F;
                dst[specular + i] = 0.0F;
            }
        }
        else
        {
            System.arraycopy(dst, diffuse, dst, specular, 4);
            for( int i = 0; i < 4; i++ )
            {
                dst[ambient + i] = 0.0F;
            }
        }
        direction.x = defaultDirection[0];
        direction.y = defaultDirection[1];
        direction.z = defaultDirection[2];
        if( xform != null )
        {
            xform.addToVector(direction, 0);
        }
        final float len = Vector3.length(direction.x, direction.y, direction.z);
        final float inv = len != 0.0F ? 1.0F / len : 0.0F;
        dst[dir] = direction.x * inv;
        dst[dir + 1] = direction.y * inv;
        dst[dir + 2] = direction.z * inv;
        dst[dir + 3] = 0.0F;
    }
}
