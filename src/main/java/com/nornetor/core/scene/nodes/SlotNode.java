package com.nornetor.core.scene.nodes;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.scene.node.BoxNode;

/**
 * Kind 27 node as the button groups use it: a slot whose box is the footer rectangle.
 */
public class SlotNode extends BoxNode {

    public SlotNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setFooterRect(Box3 rect) {
        setBox(rect);
    }
}
