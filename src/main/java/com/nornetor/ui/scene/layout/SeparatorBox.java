package com.nornetor.ui.scene.layout;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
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
     * Lines the items up along the list's axis, the given spacing apart.
     */
    @Override
    protected void layout(Box3 bounds) {
        if (children != null)
            Alignment.align(children, Vector3.ZERO, axis, Float.NEGATIVE_INFINITY, spacing, align,
                    Float.NEGATIVE_INFINITY);
    }
}
