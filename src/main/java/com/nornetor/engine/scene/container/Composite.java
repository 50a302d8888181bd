/*
 * Thin FrameNode subclass: setDrawFlag passes its arguments straight to setOption, and setSpacing
 * passes its arguments straight to setLayout, in the same order.
 */
package com.nornetor.engine.scene.container;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.nodes.FrameNode;

/**
 * Kind 23 container as the badge spinner uses it.
 */
public class Composite extends FrameNode {

    public Composite(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setDrawFlag(int mask, boolean on) {
        setOption(mask, on);
    }

    public void setSpacing(int axis, float spacing, int align) {
        setLayout(axis, spacing, align);
    }
}
