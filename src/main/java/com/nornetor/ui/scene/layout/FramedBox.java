package com.nornetor.ui.scene.layout;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.scene.container.Rotator;

/**
 * Kind 26 node as the separators use it: content framed by gaps on each edge.
 */
public class FramedBox extends Rotator {
    protected final float[] gaps = new float[4];
    private boolean framed;

    public FramedBox(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setGaps(float minX, float minY, float maxX, float maxY) {
        gaps[0] = minX;
        gaps[1] = minY;
        gaps[2] = maxX;
        gaps[3] = maxY;
        // The box is then computed from the content (flag 4 of word 2).
        framed = true;
        orFlags(2, 4);
        requestRedraw();
    }

    /**
     * A framed box is its content's box grown by the gaps; a scrolling pane shows it in its view.
     */
    @Override
    protected Box3 computeShape(Box3 proposed, Box3 buffer) {
        if (!framed)
            return super.computeShape(proposed, buffer);
        SceneNode content = getChildSlot(0);
        Box3 box = content == null ? null : content.getPath();
        float width = box == null ? 0 : box.getWidth();
        float height = box == null ? 0 : box.getHeight();
        buffer.setRect(0, 0, gaps[0] + width + gaps[2], gaps[1] + height + gaps[3]);
        return buffer;
    }

    /**
     * The content's box starts at the leading gaps.
     */
    @Override
    protected void layout(Box3 bounds) {
        if (!framed) {
            super.layout(bounds);
            return;
        }
        SceneNode content = getChildSlot(0);
        Box3 box = content == null ? null : content.getPath();
        if (box != null) {
            content.ensurePaint().setTranslationXYZ(bounds.minX + gaps[0] - box.minX, bounds.minY + gaps[1] - box.minY, 0);
            content.markPaintDirty();
        }
    }
}
