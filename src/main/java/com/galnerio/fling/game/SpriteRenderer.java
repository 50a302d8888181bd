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
    public SpriteRenderer(GameEntityFactory sink, int rewindMode, int blankMode, Track car, TrackList set)
    {
        super(sink, rewindMode, blankMode, car, set);
    }


	@Override
    protected void attachItem(TrackItem list, SceneNode movement, Box3 stadium)
    {
        super.attachItem(list, movement, stadium);

        String value = list.getLabel();
        if ("".equals(value))
        {
            SceneNode message = movement;
            SceneNode sprite = message.getChildSlot(0);

            // Apply the bounds in mode 1, then restore the original mode
            StyledSprite comet = (StyledSprite) sprite.getChildSlot(0);
            int originalMode = comet.getMode();
            if (originalMode != 1)
                comet.setMode(1);
            
            comet.setBounds(stadium);
            
            if (originalMode != 1)
                comet.setMode(originalMode);

            sprite.requestRedraw();
        }
    }
}
