package com.nornetor.core.scene.nodes;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.math.vector.Vector3;

/**
 * Lines children up along an axis.
 */
public final class Alignment {

    private Alignment() {
    }

    /**
     * Places each child with a paint at origin, the first at origin's coordinate on axis and each
     * next one step further along it. min and max bound the positions unless they are infinite.
     */
    public static void align(ObjectArray children, Vector3 origin, int axis, float min,
                             float step, int flags, float max) {
        float pos = origin.getComponent(axis);
        int count = children.getNonNullCount();
        for (int i = 0, j = 0; j < count; i++) {
            SceneNode child = (SceneNode) children.get(i);
            if (child == null) {
                continue;
            }
            j++;
            Transform paint = child.getPaint();
            if (paint == null) {
                continue;
            }
            float at = pos;
            if (!Float.isInfinite(min) && at < min) {
                at = min;
            }
            if (!Float.isInfinite(max) && at > max) {
                at = max;
            }
            paint.setTranslationXYZ(origin.x, origin.y, origin.z);
            paint.setAxis(axis, at);
            child.markPaintDirty();
            pos += step;
        }
    }
}
