/*
 * Gives a timed entity that, once attached, starts sound 12 and waits in state 2. Either accepts
 * or the end of its delay moves it to state 1. registerAll stops that sound and has the owning
 * building fire a heavy or burst effect with strength2, chosen by mode.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Trigger extends TimedEntity implements ContactFilter {
    /**
     * 0 means no sound was started; otherwise it holds the id returned by play, which registerAll
     * uses to stop it.
     */
    private int linkId = 0;
    private int delay;
    private float strength2;

    public Trigger(Trigger source) {
        super(source);
        delay = source.delay;
        strength2 = source.strength2;
    }

    protected Trigger(GameWorldScreen field,
                       int col, int row,
                       DisplayParams params,
                       SceneNode transform) {
        super(field, col, row, params, transform);
        // At Integer.MAX_VALUE the timed release in onDepthChanged is reached only if the state
        // time hits that maximum, so accepts ends state 2 unless setDelay lowers it.
        setDelay(Integer.MAX_VALUE);
        // Rows 0 and 2 get strength 1 and speed scale 4.5; every other row gets 1.5 and 6.
        if (row == 0) {
            setStrength2(1f);
            setSpeedScale(4.5f);
        } else if (row == 2) {
            setStrength2(1f);
            setSpeedScale(4.5f);
        } else {
            setStrength2(1.5f);
            setSpeedScale(6f);
        }
        addBehavior(new PathRotateToVelocityAction());
    }

    @Override
    public Object copy() {
        return new Trigger(this);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setStrength2(float strength) {
        this.strength2 = strength;
    }

    @Override
    public void onAttach(Launcher launcher, Actor actor, Vector3 direction, float strength) {
        super.onAttach(launcher, actor, direction, strength);
        // super has already set state 2 before the sound starts.
        linkId = getOwner().getSoundPlayer().play(12,true,null);
    }

    @Override
    public boolean isRemovable() {
        // Removable only while waiting in state 2.
        return state == 2;
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        if (state == 2
        &&  getStateTime() >= delay) {
            setState(1);
        }
    }

    @Override
    public final boolean accepts(Vector3 direction) {
        if (state == 2) {
            AbstractBuilding field = (AbstractBuilding) getOwner();
            field.releaseTarget(this);
            setState(1);
            return true;
        }
        return false;
    }

    @Override
    protected void registerAll() {
        super.registerAll();
        AbstractBuilding field = (AbstractBuilding)getOwner();
        // Stops the sound only when onAttach started one.
        if (linkId != 0) field.getSoundPlayer().stop(12,linkId);
        // Mode 0 selects the heavy effect; any other mode selects the burst.
        if (mode == 0) field.fireHeavy(this, true, strength2);
        else           field.fireBurst(this, true, strength2);
    }
}
