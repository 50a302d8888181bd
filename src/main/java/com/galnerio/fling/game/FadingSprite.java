/*
 * Scene node that stores an alpha set from a ratio and reports itself faded below 0.75. It also
 * offers helpers to find the nearest Actor ancestor and to reach child slots as Renderables.
 */
package com.galnerio.fling.game;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.graphics.sprite.Renderable;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

public abstract class FadingSprite extends SceneNode implements Switchable {
    private float alpha = 1;


    public FadingSprite(FadingSprite other) {
        super(other);
        // Only alpha is copied here; everything else comes from the SceneNode copy.
        alpha = other.alpha;
    }


    public FadingSprite(GameWorld world, int type, int variant) {
        super(world, type, variant);
        orFlags(2, 128);
    }



    public final SceneNode findContainerLayer() {
        SceneNode c = this;
        // The walk starts at the parent, so the node itself is never returned. It ends at null
        // when no ancestor is an Actor.
        for (c = c.getParent(); c != null; c = c.getParent()) {
            if (c instanceof Actor) {
                break;
            }
        }

        return c;
    }



    private void setAlpha(float newValue) {
        alpha = newValue;
    }


    protected final float getAlpha() {
        return alpha;
    }


    /** Sets the alpha to the ratio of the second and third arguments; the first is not used. */
    public void setAlphaFromRatio(float value, float part, float whole) {
        // A whole of zero is float division, so it yields infinity or NaN rather than an
        // exception.
        setAlpha(part/whole);
    }


    public final boolean isFaded() {
        // For example, part 3 of whole 4 gives 0.75, which is not faded, while 2 of 4 gives 0.5,
        // which is.
        return getAlpha() < 0.75f;
    }


    protected final Renderable getChildCircle(int index) {
        SceneNode n = getChildSlot(index);
        // A null slot passes through as null. A slot holding anything that is not a Renderable
        // throws ClassCastException.
        return (Renderable) n;
    }


    public void playSoundAt(int index) {
        ColorUtil.applyAt(getChildList(), 0, index);
    }
}
