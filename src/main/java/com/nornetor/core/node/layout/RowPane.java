/*
 * Row container that exposes ChildGroup's child allocation, per-axis spacing and child adding
 * under its own names, each method delegating directly.
 */
package com.nornetor.core.node.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.ChildGroup;

/**
 * Kind 23 container as a row of items.
 */
public class RowPane extends ChildGroup {

    public RowPane(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void allocateSlots(int size, boolean expandable) {
        initChildren(size, expandable);
    }

    /**
     * Spacing and alignment apply along the given axis through setLayout.
     */
    public void setGap(int axis, float spacing, int align) {
        setLayout(axis, spacing, align);
    }

    /**
     * Returns whatever addChild reports for the added item.
     */
    public int addItem(SceneNode value) {
        return addChild(value);
    }
}
