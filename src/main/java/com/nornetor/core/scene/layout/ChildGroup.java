package com.nornetor.core.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.engine.scene.container.Composite;

/**
 * Kind 23 container as the menu items use it.
 */
public class ChildGroup extends Composite {

    public ChildGroup(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
