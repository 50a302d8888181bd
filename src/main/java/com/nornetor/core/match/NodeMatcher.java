package com.nornetor.core.match;

import com.nornetor.c.scene.SceneNode;

/**
 * Node comparisons.
 */
public abstract class NodeMatcher {

    /**
     * True when both nodes have the same depth and product.
     */
    public static boolean matches(SceneNode a, SceneNode b) {
        return a.row() == b.row() && a.column() == b.column();
    }
}
