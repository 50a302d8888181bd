/*
 * Kind 26 node with one content child in slot 0 and an x and y offset. setContent replaces slot 0
 * through setChildAt and returns what that call returns.
 */
package com.nornetor.core.scene.layout;

import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.node.PanelNode;

/**
 * Kind 26 node: holds one content child in slot 0, placed at an offset.
 */
public class LinkNode extends PanelNode {
    protected float offsetX;
    protected float offsetY;

    public LinkNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public SceneNode setContent(SceneNode content) {
        return setChildAt(0, content);
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        Transform paint = getPaint();
        // The offset is recorded either way, but with no paint yet nothing moves, and nothing in
        // this class applies the stored offset later.
        if (paint != null) {
            paint.setTranslationXYZ(x, y, 0);
            markPaintDirty();
        }
    }
}
