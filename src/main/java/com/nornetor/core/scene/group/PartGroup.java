package com.nornetor.core.scene.group;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Group node that holds the parts of the edited figure in its slots.
 */
public class PartGroup extends SceneNode {

    public PartGroup(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
