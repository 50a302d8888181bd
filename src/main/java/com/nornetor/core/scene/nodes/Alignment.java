package com.nornetor.core.scene.nodes;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Box3;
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
     * Places each child with a paint at origin, the first with its box starting at origin's
     * coordinate on axis and each next one starting step past the end of the one before. min and
     * max bound the positions unless they are infinite.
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
            Box3 box = child.getPath();
            float at = pos - (box == null ? 0 : axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ);
            if (!Float.isInfinite(min) && at < min) {
                at = min;
            }
            if (!Float.isInfinite(max) && at > max) {
                at = max;
            }
            paint.setTranslationXYZ(origin.x, origin.y, origin.z);
            paint.setAxis(axis, at);
            child.markPaintDirty();
            pos = at + (box == null ? 0 : axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ) + step;
        }
    }
}
