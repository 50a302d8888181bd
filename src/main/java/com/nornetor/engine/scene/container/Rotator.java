package com.nornetor.engine.scene.container;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.layout.LinkNode;

/**
 * Kind 26 node as the stacked panels use it: content that turns over a range along an axis.
 */
public class Rotator extends LinkNode {
    protected int rangeAxis;
    protected float range;

    public Rotator(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    /**
     * The node's box takes the range as its extent along the axis (0 down, 1 across); the layout
     * computes the shape from then on (flag 4 of word 2).
     */
    public void setRange(int axis, float range) {
        rangeAxis = axis;
        this.range = range;
        orFlags(2, 4);
    }

    @Override
    protected Box3 computeShape(Box3 proposed, Box3 buffer) {
        buffer.set(proposed);
        if (rangeAxis == 0)
            buffer.maxY = buffer.minY + range;
        else
            buffer.maxX = buffer.minX + range;
        return buffer;
    }

    public void setDrawFlag(int mask, boolean on) {
        setOption(mask, on);
    }
}
