package com.nornetor.core.scene.layout;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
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

    /**
     * Places the children page by page in the columns by rows cells of the given box, each at the
     * centre of its cell; page p lies p box widths to the right.
     */
    @Override
    protected void onBounds(Box3 box) {
        int perPage = columns * rows;
        float cellW = box.getWidth() / columns;
        float cellH = box.getHeight() / rows;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            SceneNode child = getChildSlot(i);
            int cell = i % perPage;
            child.ensurePaint().setTranslationXYZ(box.minX + (i / perPage) * box.getWidth()
                    + (cell % columns + 0.5f) * cellW, box.minY + (cell / columns + 0.5f) * cellH, 0);
            child.markPaintDirty();
        }
    }
}
