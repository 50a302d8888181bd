/*
 * Gives GameWorld's kind 26 its node type, passing owner, column and row unchanged to
 * LayoutAnchor.
 */
package com.nornetor.core.scene.kinds;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.engine.scene.layout.LayoutAnchor;

/**
 * The node GameWorld creates for kind 26.
 */
public class Kind26Node extends LayoutAnchor {

    public Kind26Node(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
