package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.layout.FrameNode;

/**
 * The node GameWorld creates for kind 24.
 */
public class Kind24Node extends FrameNode {

    public Kind24Node(GameWorld owner) {
        super(owner, 24, 0);
    }
}
