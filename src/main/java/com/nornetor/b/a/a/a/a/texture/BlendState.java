/*
 * Extends Surface2 so that a blend source taken from the depth id stays in step with the color.
 * setDepth2 stores that source and then re-applies the current color. setColor keeps an unpacked
 * float copy of the color only while the source is GL_BLEND, and drops the copy otherwise.
 */
package com.nornetor.b.a.a.a.a.texture;

import com.nornetor.array.IntArray;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.Surface2;

public class BlendState extends Surface2
{
    private int blendSrc;
    
    // automatically synched to the primary color
    private float[] blendColor;

    public BlendState(RenderContext target)
    {
        super(target);
    }

    @Override
    public void setDepth2(int _id)
    {
        super.setDepth2(_id);
        this.blendSrc = GlEnums.glNoTexture(_id);
        // Re-applying the current color refreshes or clears blendColor for the new source.
        setColor(getColor());
    }

    @Override
    public void setColor(int color)
    {
        super.setColor(color);
        if( blendSrc == 3042 ) // GL_BLEND
        {
            if( blendColor == null )
            {
                blendColor = ColorUtil.allocate(2);
            }
            ColorUtil.unpack(color, 2, blendColor, 0);
        }
        else
        {
            blendColor = null;
        }
    }

    static int twice(int val)
    {
        return val * 2;
    }

    void writeState(IntArray out)
    {
        out.add(material.getId());
        out.add(depth);
    }
}
