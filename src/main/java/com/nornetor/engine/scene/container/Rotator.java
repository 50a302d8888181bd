package com.nornetor.engine.scene.container;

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

    public void setRange(int axis, float range) {
        rangeAxis = axis;
        this.range = range;
    }

    public void setDrawFlag(int mask, boolean on) {
        setOption(mask, on);
    }
}
