/*
 * Widget that builds a scene node on request. NamedShapeBase calls createNode both when an item is
 * clicked and when it takes a snapshot.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.al.social.BaseWidget;

public abstract class NodeFactory extends BaseWidget {
    public NodeFactory(GameWorld assets, int cacheID, int activeState) {
        super(assets, cacheID, activeState);
    }
    
    abstract public SceneNode createNode();

    /**
     * The node this factory shows; by default its element.
     */
    public SceneNode getItem() {
        return getElement();
    }
}
