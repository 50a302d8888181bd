package com.nornetor.c.l.effect;

import com.nornetor.engine.game.entity.ShapeFrame;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeGroup;

/**
 * A registered shape together with the sprite whose frames give its outline and fixtures.
 */
public class ShapeDef extends Shape {

    private ShapeFrame frame;

    public ShapeDef(ShapeGroup group, String baseName, String[] variants) {
        super(group, baseName, variants);
    }

    public void setFrame(Sprite frame) {
        this.frame = frame == null || frame instanceof ShapeFrame ? (ShapeFrame) frame : new ShapeFrame(frame);
    }

    public final ShapeFrame getFrame() {
        return frame;
    }

    public final ImageFragment getImageFragment() {
        return getShapeData();
    }

    public final ImageFragment getFragment() {
        return getShapeData();
    }

    public final ImageFragment getSheet() {
        return getShapeData();
    }

    /**
     * The image fragment, whose size grid gives the shape's width and height.
     */
    public final ImageFragment getBounds() {
        return getShapeData();
    }

    public final boolean hasFlag(int bits) {
        return hasAnyFlag2(bits);
    }

    public final boolean hasFlags(int bits) {
        return hasAllFlags2(bits);
    }

    /**
     * A template or other name applies to the shape when it is one of its variants.
     */
    public final boolean hasName(String name) {
        return hasVariant(name);
    }

    public final String getName() {
        return getBaseName();
    }

    public final String getShapeName() {
        return getShapeId();
    }

    /**
     * The name of the group (the file) the shape was loaded from.
     */
    public final String getTypeName() {
        return getGroup().getTag();
    }

    /**
     * The image resource key: the group's path prefix and the resolved variant name.
     */
    public final String getImagePath() {
        String prefix = getGroup().getPrefix();
        String name = getResolvedName();
        return prefix == null ? name : prefix + name;
    }

    public final String getImageId() {
        return getImagePath();
    }
}
