package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.layout.GridNode;

/**
 * The node GameWorld creates for kind 23.
 */
public class Kind23Node extends GridNode {

    public Kind23Node(GameWorld owner) {
        super(owner, 23, 0);
        // Its box fits its content, which a scrolling pane then places in its view.
        orFlags(2, 128);
    }
}
