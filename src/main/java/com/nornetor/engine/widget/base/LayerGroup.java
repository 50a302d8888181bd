package com.nornetor.engine.widget.base;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Group node whose layer bits are set per flag word.
 */
public class LayerGroup extends SceneNode {

    public LayerGroup(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setLayerFlags(int setIndex, int mask) {
        orFlags(setIndex, mask);
    }
}
