/*
 * A launcher whose loaded projectile is held by a Grapple kept in child slot 3. swapCurrent and
 * getCurrentAmmo go through that grapple, and an optional background in slot 2 and shadow in slot
 * 4 are drawn below and above it. State 101 engages the grapple, and states 0 and 100 disengage it
 * and zero the sensor's segments. In state 100 it waits until state time reaches delay and the
 * owning building has no active items, then moves to 101. In 101, each tick scales the grapple by
 * the owner's projected position along its track.
 */
package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.SpriteBatch;

public class GuidedLauncher extends Launcher implements MeshHost
{
    /**
     * Time to wait in state 100: 2000 after a reload that leaves ammo, 0 after going idle. An idle
     * launcher therefore re-engages as soon as the owner has no active items.
     */
    private int delay;

    public GuidedLauncher(GameWorldScreen world, DisplayParams attribs)
    {
        super(world, 20015, 0, attribs);
        setFlag(5, false);

        // The grapple is fetched from the world by id and registered with this launcher as its
        // mesh host before it is stored in slot 3, where getGuide reads it.
        Grapple gr = (Grapple) world.getEntity(20016);
        gr.attachTo((MeshHost) this);
        setChildSlot(3, gr);
    }

    public GuidedLauncher(GameWorldScreen world, DisplayParams attribs, SceneNode bgImage, SceneNode shadow)
    {
        this(world, attribs);
        // Flag word 2 gets bit 512 cleared and bits 256 and 128 set. bgImage goes to slot 2 for
        // drawUnder and shadow to slot 4 for drawOver.
        clearFlagsAt(2, 512);
        orFlags(2, 256);
        orFlags(2, 128);
        setChildSlot(2, bgImage);
        setChildSlot(4, shadow);
    }

    public GuidedLauncher(GuidedLauncher o)
    {
        super(o);
        delay = o.delay;
    }

    @Override
    public Object copy()
    {
        return new GuidedLauncher(this);
    }

    /**
     * The mesh shares this launcher's world transform, so it is drawn where the launcher stands.
     */
    @Override
    public void attachMesh(SpriteBatch mesh)
    {
        mesh.setBackPaint(ensurePaint());
    }

    /**
     * Gets the grapple
     */
    protected final Grapple getGuide()
    {
        return (Grapple) getChildSlot(3);
    }

    public void setTarget(float x, float y)
    {
        getGuide().ensurePaint().setTranslationXYZ(x, y, 0);
    }

    @Override
    public void onIdle()
    {
        super.onIdle();
        delay = 0;
    }

    @Override
    protected void onAmmoLoaded()
    {
        super.onAmmoLoaded();
        delay = 2000;
    }

    @Override
    protected Actor swapCurrent(Actor newAmmo)
    {
        return getGuide().attachTarget(newAmmo);
    }

    @Override
    public final Actor getCurrentAmmo()
    {
        return getGuide().getTarget();
    }

    @Override
    public boolean hasAmmo()
    {
        // Ammo counts as present only while the sensor has segments, and events for states 0 and
        // 100 set them to zero.
        return getSensor().getSegments() > 0;
    }

    @Override
    public void reset()
    {
        super.reset();
        getGuide().setPulling(false);
    }

    @Override
    protected void onStateEvent(int changeType, int state)
    {
        // super runs first, so on 101 Launcher re-equips the remembered selection before the
        // grapple engages.
        super.onStateEvent(changeType, state);

        switch (state)
        {
            case 101:
            {
                getGuide().setEngaged(true);
                break;
            }
            case 0:
            case 100:
            {
                getSensor().setSegments(0);
                getGuide().setEngaged(false);
                break;
            }
        }
    }

    @Override
    protected void onDepthChanged(int delta)
    {
        super.onDepthChanged(delta);
        AbstractBuilding p = (AbstractBuilding) getOwner();

        switch (state)
        {
            case 100:
            {
                if ((getStateTime() >= delay) && (p.countActive() == 0))
                {
                    setState(101);
                }
                break;
            }
            case 101:
            {
                Track track = (Track) p.getTrack();
                // The owner's frame position on component 2, taken relative to the track offset,
                // is projected and divided by the segment length. For example, a projected 30 on a
                // 120-long segment scales the grapple by 0.25.
                float pos = p.getFrame().getPaint().getComponent(2) - track.getOffset();
                float fraction = track.projectFraction(pos);
                float avail = track.getSegment().getLength();
                getGuide().scaleBounds(fraction / avail);
                break;
            }
        }
    }

    @Override
    protected void drawUnder(ObjectArray renderList)
    {
        super.drawUnder(renderList);

        Grapple gr = getGuide();
        SceneNode bg = getChildSlot(2);

        // Each half draws the grapple after the base launcher's sprites and before the background
        // here or the shadow in drawOver; empty slots are skipped.
        if (gr != null)
        {
            gr.drawUnder(renderList);
        }
        if (bg != null)
        {
            LayoutUtil.applyStyle(bg, renderList);
        }
    }

    @Override
    protected void drawOver(ObjectArray renderList)
    {
        super.drawOver(renderList);

        Grapple gr = getGuide();
        SceneNode fg = getChildSlot(4);

        if (gr != null)
        {
            gr.drawOver(renderList);
        }
        if (fg != null)
        {
            LayoutUtil.applyStyle(fg, renderList);
        }
    }
}
