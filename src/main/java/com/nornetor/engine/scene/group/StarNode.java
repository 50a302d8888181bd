package com.nornetor.engine.scene.group;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.layout.FlexLayout;

/**
 * Kind 23 container as the grade stars use it.
 */
public class StarNode extends FlexLayout {

    public StarNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setSlotCount(int size, boolean expandable) {
        initChildren(size, expandable);
    }
}
