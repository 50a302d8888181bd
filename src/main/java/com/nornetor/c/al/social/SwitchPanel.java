/*
 * Panel with a single text label over an optional background sprite. build returns a three-slot
 * container with the background in slot 0 and the label in slot 1. Measuring uses the background's
 * bounds, and layout moves the label only when both fraction fields are set.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.core.visual.style.Palette;

/**
 * A text label over an optional background sprite
 *
 */
public class SwitchPanel extends SwappableEntity {
    /**
     * Fraction of the bounds height for the label; the label moves only when both fields differ
     * from negative infinity, and only minX is used.
     */
    private float minX = Float.NEGATIVE_INFINITY;
    private float maxX = Float.NEGATIVE_INFINITY;

    public SwitchPanel(GameWorld ak, int width, int height) {
        super(ak, width, height);
        initChildren(1, false);
        setFlags(2, 128);
    }

    public SceneNode build(ValueFormat names, Palette palette, ImageData base,
            ImageFragment back) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        SceneNode root = factory.createContainer(3, false);
        root.setFlags(2, 128);
        TextSprite label = factory.createTextSprite();
        label.init(names, palette, 36);
        label.setFlags(2, 16);
        root.setChild(1, label);
        if (base != null && back != null) {
            SceneNode image = factory.createSprite(base, back,
                    factory.getScale(1));
            root.setChild(0, image);
        }
        return root;
    }

    public final SceneNode build(ImageData base,
            ImageFragment back) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        // Uses a default tagged text and palette 4.
        return build(factory.formatFor(1852990819), factory
                .getPalette(4), base, back);
    }

    /**
     * The switch in the given mode: the name of the mode over its frame. The six frames come in
     * pairs, one pair per mode, and the first of the pair is the background.
     */
    public SceneNode createContent(ImageData base, ImageFragment f0, ImageFragment f1,
            ImageFragment f2, ImageFragment f3, ImageFragment f4, ImageFragment f5,
            ValueFormat[] names, int mode) {
        ImageFragment[] frames = { f0, f1, f2, f3, f4, f5 };
        WidgetFactory factory = (WidgetFactory) getRoot();
        // Mode selects names[mode] and frames[mode * 2], so modes run 0 to 2; mode 1 uses f2, and
        // the odd frames go unused here.
        return build(names[mode], factory.getPalette(4), base, frames[mode * 2]);
    }

    public TextSprite getLabel() {
        return (TextSprite) getContent().getChildSlot(1);
    }

    protected SceneNode getBackground() {
        return getContent().getChildSlot(0);
    }

    @Override
    protected Box3 measure(Box3 base, Box3 children) {
        // Relies on the background in slot 0, present only when build got both base and back.
        return getBackground().getBounds();
    }

    @Override
    protected void layout(Box3 bounds) {
        TextSprite label = getLabel();
        if (minX != Float.NEGATIVE_INFINITY && maxX != Float.NEGATIVE_INFINITY) {
            label.getPaint().setPosition(0, bounds.fractionY(minX), 0);
        }
    }

}
