/*
 * A fading sprite with one tileset child whose frame reflects on/off and faded state. setActive
 * picks frame 0 or 1, shifted by 2 when faded, giving 0 to 3. After a health-based fade,
 * setAlphaFromRatio moves the tileset to frame 2 unless its height is 2.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.FadingSprite;
import com.nornetor.graphics.sprite.Renderable;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.scene.GameWorld;

public class FrameSwitch extends FadingSprite
{
        public FrameSwitch(final GameWorld world, final int x, final int y, 
                final StyledSprite tileset)
        {
                super(world, x, y);

                // Only one slot, which both setActive and setAlphaFromRatio read at index 0.
                initChildren(1, false);
                setChild(0, tileset);
        }

        public FrameSwitch(final FrameSwitch other)
        {
                super(other);
        }

        @Override
        public Object copy()
        {
                return new FrameSwitch(this);
        }

        @Override
        public void setActive(boolean state)
        {
                // Active and unfaded gives frame 1. Active and faded gives frame 3.
                int frame = state ? 1 : 0;
                // faded switches use the second pair of frames
                if (isFaded())
                        frame += 2;

                getChildCircle(0).setFrame(frame);
        }

        @Override
        public void setAlphaFromRatio(float damage, float health, float maxHealth)
        {
                // The fade state is read after super updates it, so isFaded reflects the new
                // health values.
                super.setAlphaFromRatio(damage, health, maxHealth);

                if (isFaded())
                {
                        Renderable tiles = (Renderable)getChildSlot(0); 
                        if (tiles.getHeight() != 2)
                                tiles.setFrame(2);
                }
        }
}
