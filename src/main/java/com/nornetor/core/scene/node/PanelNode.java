package com.nornetor.core.scene.node;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Container node of the widget kinds 23 to 27: holds its children with the layout settings the
 * widget code gives it (axis, size or spacing, alignment bits, option bits).
 */
public class PanelNode extends SceneNode {
    protected int axis;
    protected float spacing;
    protected int align;
    protected int options;

    public PanelNode(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public PanelNode(PanelNode source) {
        super(source);
        axis = source.axis;
        spacing = source.spacing;
        align = source.align;
        options = source.options;
    }

    @Override
    public Object copy() {
        return new PanelNode(this);
    }

    public void setLayout(int axis, float spacing, int align) {
        this.axis = axis;
        this.spacing = spacing;
        this.align = align;
        requestRedraw();
    }

    public int addNode(SceneNode value) {
        return addChild(value);
    }

    public void setOption(int mask, boolean on) {
        if (on) {
            options |= mask;
        } else {
            options &= ~mask;
        }
    }
}
