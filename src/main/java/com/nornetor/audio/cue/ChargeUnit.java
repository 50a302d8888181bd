/*
 * Charge indicator node: fireAt puts a sprite in child slot 0 and an overlay surface at depth 6
 * into that sprite's pipeline slot 1. onValue then moves the overlay to depth 2 the first time a
 * reported level reaches 0.1.
 */
package com.nornetor.audio.cue;

import com.nornetor.render.node.Attachable;
import com.nornetor.render.node.SlotNode;
import com.nornetor.render.node.Surface2;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.FloatListener;

public class ChargeUnit extends SceneNode implements FloatListener
{
    private boolean charged;

    public ChargeUnit(GameWorldScreen world, int type, int subType)
    {
        super(world, type, subType);
        setFlag(1, false);
    }

    public ChargeUnit(SceneNode o)
    {
        super(o);
    }

    @Override
    public Object copy()
    {
        return new ChargeUnit(this);
    }

    public void fireAt(StyledSprite ss, ImageData id)
    {
        // This must run before getPipeline, which reads the pipeline from whatever sits in child
        // slot 0.
        setChildSlot(0, ss);
        SlotNode slots = getPipeline();

        Surface2 overlaySurface = ((GameWorldScreen) getRoot()).getRenderContext().initEventTable(id);
        overlaySurface.setDepth2(6);
        overlaySurface.setTexOffset(1, 1);
        slots.setSlot(1, overlaySurface);
    }

    /**
     * The sprite goes to child slot 0 with the overlay image in pipeline slot 1.
     */
    public void setSource(StyledSprite ss, ImageData overlay)
    {
        fireAt(ss, overlay);
    }

    @Override
    public void onValue(float level)
    {
        // charged latches, so levels 0.05, 0.2 and 0.5 change the depth once, at 0.2, and the
        // overlay stays at depth 2 if the level drops again. fireAt must have filled both slots
        // first.
        if ((level >= 0.1f) && (!charged))
        {
            getPipeline().getSlotAt(1).setDepth2(2);
            charged = true;
        }
    }

    private SlotNode getPipeline()
    {
        // Child slot 0 must hold an Attachable, or this cast throws.
        Attachable a = (Attachable) getChildSlot(0);
        return a.getEntity().getSlots();
    }
}
