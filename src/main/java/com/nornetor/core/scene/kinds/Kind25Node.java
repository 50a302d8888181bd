package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.layout.ListGrid;

/**
 * The node GameWorld creates for kind 25.
 */
public class Kind25Node extends ListGrid {

    public Kind25Node(GameWorld owner) {
        super(owner, 25, 0);
    }
}
