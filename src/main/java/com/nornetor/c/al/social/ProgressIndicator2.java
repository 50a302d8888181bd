/*
 * Slot list that takes no space while its index is 0 and otherwise sizes and aligns its children.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.core.scene.nodes.Alignment;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.WidgetFactory;

public class ProgressIndicator2 extends SlotList {
    public ProgressIndicator2(WidgetFactory factory) {
        super(factory);
        setFlags(2, 4);
    }

    @Override
    protected Box3 measure(Box3 child, Box3 results) {
        if (getIndex() == 0) {
            results = null;
        } else {
            // Height is the largest item value at key 1 plus the inherited minY and height fields.
            results.setRect(0, 0, child.getWidth(), RenderUtil.maxValueAt(getItems(), 1) + minY + height);
        }
        return results;
    }

    @Override
    protected void layout(Box3 results) {
        if (getIndex() > 0) {
            float yPos = results.getY();
            int bits = getFlags2();
            // Flag bit 1 anchors to the left edge plus minX, bit 2 to the right edge minus width,
            // otherwise the centre.
            float xPos = (bits & 1) != 0 ? results.minX + minX
                    : ((bits & 2) != 0 ? results.maxX - width : results.getX());
            // The pooled vector is released after the alignment call.
            Vector3 parentPos = Vector3.obtain();
            parentPos.set(xPos, yPos, 0);
            Alignment.align(children, parentPos, 0, Float.NEGATIVE_INFINITY, getOpacity(), bits & 7 | 0x20,
                    Float.NEGATIVE_INFINITY);
            Vector3.release();
        }
    }
}
