package com.nornetor.core.scene.node;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Kind 28 node: carries a four-value setting (an axis x, y, z and a value).
 */
public class TextSeparatorNode extends SceneNode {
    protected final float[] values = new float[4];

    public TextSeparatorNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setColor(float x, float y, float z, float value) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = value;
        requestRedraw();
    }
}
