/*
 * Static wrapper over LayoutUtil.transformRect for render nodes, passing both rectangles and the
 * uv alignment and transform codes unchanged.
 */
package com.nornetor.core.node;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.scene.node.LayoutUtil;

/**
 * Rectangle helpers of the render nodes.
 */
public final class RectUtil {

    private RectUtil() {
    }

    public static void transformRect(Rectangle src, Rectangle dst, int uvAlign, int uvTransform) {
        LayoutUtil.transformRect(src, dst, uvAlign, uvTransform);
    }
}
