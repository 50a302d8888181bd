package com.nornetor.core.scene.node;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Kind 28 node: carries a four-value setting (an axis x, y, z and a value).
 */
public class TextSeparatorNode extends SceneNode {
    protected final float[] values = new float[4];

    public TextSeparatorNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
        // Its box is its own (measure below), not the space it is given.
        orFlags(2, 4);
    }

    public void setColor(float x, float y, float z, float value) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = value;
        requestRedraw();
    }

    /** A gap as high as the value, with no width (the lists' spacing between items). */
    @Override
    protected Box3 measure(Box3 proposed, Box3 buffer) {
        buffer.setRect(0, 0, 0, values[3]);
        return buffer;
    }
}
