/*
 * Kind 27 container whose box is given to it. Both setters end in the inherited setBounds; the
 * six-value form first builds a Box3 from the min and max corners.
 */
package com.nornetor.core.scene.node;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;

/**
 * Kind 27 node: a container with a fixed box.
 */
public class BoxNode extends PanelNode {

    public BoxNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setBox(Box3 box) {
        setBounds(box);
    }

    public void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        setBounds(new Box3(minX, minY, minZ, maxX, maxY, maxZ));
    }
}
