/*
 * Carousel action that, after the normal attach, refits the styled sprite of items whose label is
 * the empty string to the item bounds.
 */
package com.galnerio.fling.game;

import com.nornetor.c.l.effect.CarouselAction;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.l.effect.TrackItem;
import com.nornetor.c.l.effect.TrackList;
import com.nornetor.audio.cue.Track;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;

public class SpriteRenderer extends CarouselAction
{
    public SpriteRenderer(GameEntityFactory sink, int rewindMode, int blankMode, Track track, TrackList trackList)
    {
        super(sink, rewindMode, blankMode, track, trackList);
    }


	@Override
    protected void attachItem(TrackItem item, SceneNode node, Box3 itemBounds)
    {
        super.attachItem(item, node, itemBounds);

        String value = item.getLabel();
        // "".equals treats a null label as not equal, so null labels skip the refit.
        if ("".equals(value))
        {
            SceneNode itemNode = node;
            // The sprite is read from child slot 0, and the StyledSprite from slot 0 of that
            // sprite.
            SceneNode sprite = itemNode.getChildSlot(0);

            // Apply the bounds in mode 1, then restore the original mode
            StyledSprite styledSprite = (StyledSprite) sprite.getChildSlot(0);
            int originalMode = styledSprite.getMode();
            // setMode is called only when the mode differs, so a sprite already in mode 1 sees
            // just setBounds.
            if (originalMode != 1)
                styledSprite.setMode(1);
            
            styledSprite.setBounds(itemBounds);
            
            if (originalMode != 1)
                styledSprite.setMode(originalMode);

            sprite.requestRedraw();
        }
    }
}
