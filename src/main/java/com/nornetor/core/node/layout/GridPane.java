/*
 * Grid container that keeps its cell size per axis and hands child slot allocation to
 * initChildren.
 */
package com.nornetor.core.node.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.node.PanelNode;

/**
 * Kind 24 container: a grid whose cell size is set per axis.
 */
public class GridPane extends PanelNode {
    /**
     * Indexed by axis, so each axis argument must be 0 to 2 or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    protected final float[] cellSize = new float[3];

    public GridPane(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void allocateSlots(int size, boolean expandable) {
        initChildren(size, expandable);
    }

    public void setCellSize(int axis0, float size0, int axis1, float size1) {
        cellSize[axis0] = size0;
        cellSize[axis1] = size1;
        // A single redraw is requested once both axes are written.
        requestRedraw();
    }
}
