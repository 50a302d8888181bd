package com.nornetor.ui.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.engine.scene.group.StarNode;

/**
 * Kind 23 container as the separators use it.
 */
public class SeparatorBox extends StarNode {

    public SeparatorBox(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
