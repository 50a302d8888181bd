package com.nornetor.core.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.node.layout.RowPane;

/**
 * Kind 23 container as the level pages use it.
 */
public class FlexLayout extends RowPane {

    public FlexLayout(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setStyle(int axis, float spacing, int align) {
        setLayout(axis, spacing, align);
    }
}
