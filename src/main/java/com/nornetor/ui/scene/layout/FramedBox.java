package com.nornetor.ui.scene.layout;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.engine.scene.container.Rotator;

/**
 * Kind 26 node as the separators use it: content framed by gaps on each edge.
 */
public class FramedBox extends Rotator {
    protected final float[] gaps = new float[4];

    public FramedBox(GameWorld owner, int column, int row) {
        super(owner, column, row);
    }

    public void setGaps(float minX, float minY, float maxX, float maxY) {
        gaps[0] = minX;
        gaps[1] = minY;
        gaps[2] = maxX;
        gaps[3] = maxY;
        requestRedraw();
    }
}
