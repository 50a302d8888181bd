package com.nornetor.core.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.node.PanelNode;

/**
 * Kind 25 container: a paged grid of columns by rows cells, with the edge gaps allowed around it.
 */
public class ListGrid extends PanelNode {
    protected int columns;
    protected int rows;
    protected float cellWidth;
    protected float cellHeight;
    protected final float[] edgeGaps = new float[4];

    public ListGrid(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setItemCount(int count, boolean expandable) {
        initChildren(count, expandable);
    }

    public void setLayout(int columns, int rows, float cellWidth, float cellHeight,
                          float minGapX, float minGapY, float maxGapX, float maxGapY) {
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        edgeGaps[0] = minGapX;
        edgeGaps[1] = minGapY;
        edgeGaps[2] = maxGapX;
        edgeGaps[3] = maxGapY;
        requestRedraw();
    }
}
