package com.nornetor.engine.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.ui.scene.layout.FramedBox;

/**
 * Kind 26 node as the component panels use it: an anchor placed at an offset.
 */
public class LayoutAnchor extends FramedBox {

    public LayoutAnchor(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }
}
