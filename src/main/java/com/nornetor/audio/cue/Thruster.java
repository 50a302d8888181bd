/*
 * Gives a timed entity that adds an upward velocity each time it is accepted while flag 2097152 is
 * clear. That velocity is scaled by the body's mass, the owner's width and the force setting. On
 * the second shot it frees the building's target. Its body turns to face its velocity, and it
 * stays removable until it enters state 1.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.c.l.effect.SpawnParams;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Thruster extends TimedEntity implements ContactFilter {
    private static Vector3 tmpv1 = new Vector3();

    private float force;
    /**
     * Counts fires; only the step from 1 to 2 calls releaseTarget, so later shots still push but
     * release nothing.
     */
    private int shots;

    protected Thruster(GameWorldScreen field,
                       int col, int row,
                       DisplayParams params,
                       SceneNode transform) {
        super(field, col, row, params, transform);
        addFlags(25165824);
        setSpeedScale(3f);
        setForce(1f);
        addBehavior(new PathRotateToVelocityAction());
    }

    public Thruster(Thruster source) {
        super(source);
        force = source.force;
    }

    @Override
    public Object copy() {
        return new Thruster(this);
    }

    @Override
    protected Limit createSpec(DisplayParams params, SpawnParams spawnParams) {
        Limit limit = super.createSpec(params, spawnParams);
        limit.gain = 4f;
        return limit;
    }

    protected void setForce(float force) {
        this.force = force;
    }

    @Override
    public boolean isRemovable() {
        return state != 1;
    }

    @Override
    public final boolean accepts(Vector3 direction) {
        if (canFire()) {
            fire();
            setCounter(1);
            return true;
        }
        return false;
    }

    protected boolean canFire() {
        return !hasAnyFlag(2097152);
    }

    protected void fire() {
        RigidBody body = getBody();
        // applyThrust overwrites the shared scratch vector before it is added to the velocity.
        applyThrust(tmpv1);
        body.addVelocity(tmpv1);
        if (++shots == 2) {
            ((AbstractBuilding)getOwner()).releaseTarget(this);
        }
        getOwner().getProgress().lookupSimple(7);
    }

    /**
     * 52*4*5 = 1040, so mass 1, width 10 and force 1 give an upward velocity of 10400.
     */
    private void applyThrust(Vector3 force) {
        // Upward impulse scaled by mass, owner width and the force setting.
        force.set(0, getBody().getMass()*getOwner().getWidth()*this.force*52f*4f*5f, 0);
    }
}
