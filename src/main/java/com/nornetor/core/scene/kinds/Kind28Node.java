/*
 * Node type for kind 28: a RotationNode, whose setRotation stores the axis and angle and turns the
 * paint.
 */
package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.nodes.RotationNode;

/**
 * The node GameWorld creates for kind 28.
 */
public class Kind28Node extends RotationNode {

    public Kind28Node(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
