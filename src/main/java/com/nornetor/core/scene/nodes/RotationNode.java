package com.nornetor.core.scene.nodes;

import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.node.TextSeparatorNode;

/**
 * Kind 28 node as the counters use it: turns its content about an axis.
 */
public class RotationNode extends TextSeparatorNode {

    public RotationNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setRotation(float x, float y, float z, float angle) {
        setColor(x, y, z, angle);
        Transform paint = getPaint();
        if (paint != null) {
            paint.setRotation(x, y, z, angle);
            markPaintDirty();
        }
    }
}
