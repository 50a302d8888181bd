/*
 * Kind 24 container over GridPane, under the names its callers use: setPadding hands both axis and
 * size pairs to setCellSize, and setChildFlag hands mask and switch to setOption.
 */
package com.nornetor.core.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.core.node.layout.GridPane;

/**
 * Kind 24 container as the cue slots use it.
 */
public class FrameNode extends GridPane {

    public FrameNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setPadding(int axis0, float size0, int axis1, float size1) {
        setCellSize(axis0, size0, axis1, size1);
    }

    public void setChildFlag(int mask, boolean on) {
        setOption(mask, on);
    }
}
