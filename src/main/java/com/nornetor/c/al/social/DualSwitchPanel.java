/*
 * Panel with two stacked text labels and an optional background sprite. build returns a three-slot
 * container: background in slot 0, the named label in slot 1 and a label initialised with "0" in
 * slot 2, which the panel reads back by slot. Measuring uses the background's bounds, and layout
 * positions the two labels vertically.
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
 * Two text labels over an optional background sprite
 *
 */
public class DualSwitchPanel extends SwappableEntity {
    /**
     * Fractions of the bounds height for the two labels; both must differ from negative infinity
     * to replace the computed stacking.
     */
    private float minY = Float.NEGATIVE_INFINITY;
    private float maxY = Float.NEGATIVE_INFINITY;

    public DualSwitchPanel(GameWorld ak, int width, int height) {
        super(ak, width, height);
        initChildren(1, false);
        setFlags(2, 128);
    }

    public SceneNode build(ValueFormat names, Palette palette,
            Palette palette2, ImageData base, ImageFragment back) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        SceneNode root = factory.createContainer(3, false);
        root.setFlags(2, 128);
        TextSprite label = factory.createTextSprite();
        TextSprite label2 = factory.createTextSprite();
        label.init(names, palette, 36);
        label2.init(factory.formatOf("0"), palette2, 36);
        root.setChild(1, label);
        root.setChild(2, label2);
        if (base != null && back != null) {
            SceneNode image = factory.createSprite(base, back,
                    factory.getScale(1));
            root.setChild(0, image);
        }
        return root;
    }

    public final SceneNode build(ValueFormat names, Palette palette,
            Palette palette2) {
        return build(names, palette, palette2, null, null);
    }

    public TextSprite getLabel() {
        return (TextSprite) getContent().getChildSlot(1);
    }

    public TextSprite getSecondLabel() {
        return (TextSprite) getContent().getChildSlot(2);
    }

    protected SceneNode getHead() {
        return getContent().getChildSlot(0);
    }

    @Override
    protected Box3 measure(Box3 base, Box3 children) {
        // Relies on the background in slot 0, which build only creates when both base and back are
        // non-null.
        return getHead().getBounds();
    }

    @Override
    protected void layout(Box3 bounds) {
        TextSprite upper = getLabel();
        TextSprite lower = getSecondLabel();
        if (minY != Float.NEGATIVE_INFINITY && maxY != Float.NEGATIVE_INFINITY) {
            upper.getPaint().setPosition(0, bounds.fractionY(minY), 0);
            lower.getPaint().setPosition(0, bounds.fractionY(maxY), 0);
        } else {
            // Centres the pair with a gap of 5% of the lower label's height on each side of the
            // split. Example: heights 40 and 20 give height3 10, interstitial 1, upper y -9 and
            // lower y 19.
            float height = upper.getBounds().getHeight();
            float height2 = lower.getBounds().getHeight();
            float height3 = (height - height2) / 2.0f;
            float interstitial = 0.1f * height2 * 0.5f;
            upper.getPaint().setPosition(0, height3 + interstitial - height / 2.0f, 0);
            lower.getPaint().setPosition(0, height3 - interstitial + height2 / 2.0f, 0);
        }
    }

}
