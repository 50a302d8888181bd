package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.nodes.SlotNode;

/**
 * The node GameWorld creates for kind 27.
 */
public class Kind27Node extends SlotNode {

    public Kind27Node(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
