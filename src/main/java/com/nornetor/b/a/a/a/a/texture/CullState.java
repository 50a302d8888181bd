/*
 * Turns inherited func and mask values into GL face culling. func 2 disables culling, 0 culls back
 * faces and any other value culls front faces. mask 0 selects counter-clockwise front faces and
 * any other value clockwise. applyDefault restores culling off with counter-clockwise winding.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.StencilAttributes;

public class CullState extends StencilAttributes
{
    public CullState(RenderContext target)
    {
        super(target);
    }

    public CullState(CullState parent)
    {
        super(parent);
    }

    @Override
    public Object copy()
    {
        return new CullState(this);
    }

    public void apply(GlInterface gl)
    {
        if( func == 2 )
        {
            gl.glDisable(2884); // GL_CULL_FACE
        }
        else
        {
            gl.glEnable(2884); // GL_CULL_FACE
            if( func == 0 )
            {
                gl.glCullFace(1029); // GL_BACK
            }
            else
            {
                gl.glCullFace(1028); // GL_FRONT
            }
        }
        // Winding is set in both branches even when culling is disabled, so apply always leaves it
        // in a known state.
        if( mask == 0 )
        {
            gl.glFrontFace(2305); // GL_CCW
        }
        else
        {
            gl.glFrontFace(2304); // GL_CW
        }
    }

    public static void applyDefault(GlInterface gl)
    {
        gl.glDisable(2884); // GL_CULL_FACE
        gl.glFrontFace(2305); // GL_CCW
    }
}
