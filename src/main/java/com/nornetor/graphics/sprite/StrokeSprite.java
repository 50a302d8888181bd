/*
 * Draws a sprite's path box as a rectangle in its blended color, either filled or outlined
 * depending on a flag. The copy constructor and copy carry the stroke width over to the new
 * sprite.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;

public class StrokeSprite extends SpriteBase implements Drawable
{
    protected StrokeSprite(SpriteHost scene, int regionWidth,
                           int regionHeight, int anchor)
    {
        super(scene, regionWidth, regionHeight, anchor);
        orFlags(2, 256);
    }

    protected StrokeSprite(StrokeSprite sprite)
    {
        super(sprite);
        this.strokeWidth = sprite.strokeWidth;
    }

    @Override
    public Object copy()
    {
        return new StrokeSprite(this);
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }

    public final float getStrokeWidth()
    {
        return this.strokeWidth;
    }

    @Override
    public void draw(Canvas2 scene,Transform transform,int logicalFrame)
    {
        // The screen position is the transform's x and y components plus the box minimum, and the
        // size is max minus min: minX 10 and maxX 30 give a width of 20.
        Box3 strBox = getPath();
        float drawPosX = transform.getComponent(0) + strBox.minX;
        float drawPosY = transform.getComponent(1) + strBox.minY;
        float sizeX = strBox.maxX-strBox.minX;
        float sizeY = strBox.maxY-strBox.minY;

        scene.blendAlpha(color,logicalFrame);

        // The filled rectangle is one unit smaller in each axis than the outlined one, so a 20 by
        // 20 box fills 19 by 19.
        if (hasAnyFlagAt(4, 2))
            scene.fillRect(drawPosX,drawPosY,sizeX-1,sizeY-1);
        else
        {
            scene.drawRect(drawPosX,drawPosY,sizeX,sizeY);
        }
    }

    private float strokeWidth;

    /**
     * Passes the channel and the color straight to paintSize, unchanged.
     */
    public final void setStrokeColor(int channel, int color)
    {
        paintSize(channel, color);
    }
}
