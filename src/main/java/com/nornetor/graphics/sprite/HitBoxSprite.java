/*
 * Builds a hit shape for a layout view from its own bounds rectangle, but only while flag 32 is
 * set; otherwise createShape returns null. Every call refills and returns the same Box3 instance,
 * so callers that keep the result see it change on the next call.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape3D;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;

public class HitBoxSprite extends LayoutView
{
    protected HitBoxSprite(SceneContainer parent)
    {
        super(parent);
        // 96 is 64 plus 32, so flag 32 is on from construction and hit shapes are produced until
        // it is cleared.
        addFlags(96);
    }

    @Override
    protected GeometricShape3D createShape(Canvas2 scene,SceneNode matrix,int frame)
    {
        Rect2D myBounds = getBounds();
        Box3 shape = bounds;

        if (hasFlag(32))
        {
            // Rect2D stores left, top, width and height, but setRect takes the two corners, so
            // right and bottom are computed here.
            shape.setRect(myBounds.left,myBounds.top,
                          myBounds.left+myBounds.width,
                          myBounds.top+myBounds.height);
        }
        else
            shape = null;

        return( shape);
    }

    private Box3 bounds = new Box3();
}
