/*
 * Kind 23 container over PanelNode that adds margins before and after its children along one axis.
 * configure goes through setLayout, which requests a redraw.
 */
package com.nornetor.core.scene.nodes;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.node.PanelNode;

/**
 * Kind 23 container as the counters use it: a layout with margins.
 */
public class FrameNode extends PanelNode {
    protected float marginBefore;
    protected float marginAfter;

    public FrameNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void configure(int axis, float spacing, int align) {
        setLayout(axis, spacing, align);
    }

    /**
     * Writes axis directly rather than through setLayout, so no redraw is requested and spacing
     * and align keep their values.
     */
    public void setMargins(int axis, float before, float after) {
        this.axis = axis;
        marginBefore = before;
        marginAfter = after;
    }
}
