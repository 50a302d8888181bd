/*
 * Gives an absorbing body that spins at -4π once attached. accepts moves it to state 1 and frees
 * the building's target unless it is locked outside state 102. In state 102 it can also move to
 * state 1 on its own after a set delay. canAbsorb adds a rule that refuses any Booster.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Spinner extends AbsorbingBody implements ContactFilter {
    /**
     * Integer.MIN_VALUE means no timed release; the constructor starts with that value.
     */
    private int delay;
    private boolean locked;
    private float spin = -4f*(float)Math.PI;

    public Spinner(Spinner source) {
        super(source);
        delay = source.delay;
        locked = source.locked;
        spin = source.spin;
    }

    protected Spinner(GameWorldScreen field,
                    int col, int row,
                    DisplayParams params,
                    SceneNode transform) {
        super(field, col, row, params, transform);
        setDelay(Integer.MIN_VALUE);
        setSpeedScale(0);
    }

    @Override
    public Object copy() {
        return new Spinner(this);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        // With delay 300, a spinner in state 102 moves to state 1 on the first step at which it
        // has held that state for 300 or more.
        if (state == 102
        &&  delay != Integer.MIN_VALUE
        &&  getStateTime() >= delay) {
            setState(1);
        }
    }

    @Override
    public void onAttach(Launcher actor, Actor dest, Vector3 velocity, float waitTimes) {
        super.onAttach(actor, dest, velocity, waitTimes);
        getBody().setSpeed(spin);
    }

    @Override
    protected boolean canAbsorb(Actor actor) {
        // Boosters are never absorbed.
        return super.canAbsorb(actor)
        &&     !(actor instanceof Booster);
    }

    @Override
    public boolean accepts(Vector3 source) {
        if (!locked || state == 102) {
            AbstractBuilding field = (AbstractBuilding)getOwner();
            field.releaseTarget(this);
            setState(1);
            return true;
        }
        return false;
    }
}
