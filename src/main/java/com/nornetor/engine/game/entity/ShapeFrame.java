package com.nornetor.engine.game.entity;

import com.nornetor.c.l.effect.Sprite;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Rectangle;

/**
 * The sprite of a shape definition: its hulls, its root rectangle and the fitted frames made
 * from it.
 */
public class ShapeFrame extends Sprite {

    /**
     * Keeps the source's name.
     */
    public ShapeFrame(Sprite source) {
        super(source);
        setName(source.getTag());
    }

    @Override
    public Object copy() {
        return new ShapeFrame(this);
    }

    /**
     * This frame fitted to the bounds; itself when the bounds are unset.
     */
    public ShapeFrame findFrame(Rectangle bounds, boolean allowOverdraw) {
        if (bounds == null || !bounds.isExpanded()) {
            return this;
        }
        return (ShapeFrame) fitToRect(bounds, allowOverdraw);
    }

    public final GeometricShape2D[] getHulls() {
        return getFrameHandles();
    }

    public final Rectangle getRectangle() {
        return getRootFrame();
    }

    public final Rectangle getRoot() {
        return getRootFrame();
    }

    /**
     * The size of the image cell the frame is drawn from.
     */
    public final Rectangle getFrameSize() {
        Rectangle size = new Rectangle();
        fillFrameRect(0, size);
        return size;
    }
}
