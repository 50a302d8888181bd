/*
 * Kind 23 container over SeparatorBox that keeps a stored extent. setExtent records it and then
 * requests a redraw so the new value shows. setChildFlag passes straight to setOption.
 */
package com.nornetor.core.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.ui.scene.layout.SeparatorBox;

/**
 * Kind 23 container as the slot backdrop uses it.
 */
public class GridNode extends SeparatorBox {
    protected float extent;

    public GridNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setChildFlag(int mask, boolean on) {
        setOption(mask, on);
    }

    public void setExtent(float extent) {
        this.extent = extent;
        requestRedraw();
    }
}
