package com.nornetor.ui.scene.layout;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.nodes.Alignment;
import com.nornetor.engine.scene.group.StarNode;
import com.nornetor.math.vector.Vector3;

/**
 * Kind 23 container as the separators use it.
 */
public class SeparatorBox extends StarNode {

    public SeparatorBox(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    /**
     * Lines the items up along the list's axis, the given spacing apart; with align bit 4 the
     * row is centred on this node's origin.
     */
    @Override
    protected void layout(Box3 bounds) {
        if (children != null) {
            Vector3 origin = new Vector3();
            if ((align & 4) != 0) {
                float length = -spacing;
                for (int i = 0; i < children.size(); i++) {
                    SceneNode child = (SceneNode) children.get(i);
                    Box3 box = child == null ? null : child.getPath();
                    if (child != null) {
                        length += spacing + (box == null ? 0 : axis == 0 ? box.getWidth() : box.getHeight());
                    }
                }
                origin.setComponent(axis, -Math.max(length, 0) / 2);
            }
            Alignment.align(children, origin, axis, Float.NEGATIVE_INFINITY, spacing, align,
                    Float.NEGATIVE_INFINITY);
        }
    }
}
