/*
 * Gives a timed entity that, once accepted, pushes its body along x on every step until a hit
 * clears the push. accepts allows a flip only while flag 2097152 is clear and no push is running.
 * flip sets the push strength from the body's mass, points it against the body's current x
 * velocity, and hands the target back to the owning building.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Flipper extends TimedEntity implements ContactFilter {
    /**
     * Scratch vector shared by every Flipper; flip and onDepthChanged each overwrite it before
     * use.
     */
    private static Vector3 tmpv2 = new Vector3();

    /**
     * Nonzero while a push runs. flip sets it, and only applyHit clears it; onDepthChanged never
     * counts it down.
     */
    private int timer2;
    private float spinSpeed;

    protected Flipper(GameWorldScreen field,
                      int col, int row,
                      DisplayParams params,
                      SceneNode transform) {
        super(field, col, row, params, transform);
        addFlags(8388608);
        setSpeedScale(3.0f);
    }

    public Flipper(Flipper source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Flipper(this);
    }

    @Override
    public void onAttach(Launcher launcher, Actor dest, Vector3 velocity, float strength) {
        super.onAttach(launcher, dest, velocity, strength);
        getBody().setSpeed(-2f*(float)Math.PI);
    }

    @Override
    protected void applyHit(Effector who, Actor dest) {
        super.applyHit(who, dest);
        // A hit ends the push.
        if (timer2 > 0) {
            timer2 = 0;
        }
    }

    @Override
    public final boolean accepts(Vector3 direction) {
        if (canTrigger()) {
            flip();
            setCounter(1);
            return true;
        }
        return false;
    }

    protected boolean canTrigger() {
        return !hasAnyFlag(2097152)
        &&     timer2 == 0;
    }

    protected void flip() {
        RigidBody body = getBody();
        body.getVelocity(tmpv2);
        spinSpeed = body.getMass()*50;
        // The push opposes the current x motion: a body of mass 2 moving right gets spinSpeed
        // -100.
        if (tmpv2.x > 0) spinSpeed = -spinSpeed;
        timer2 = 100000;
        ((AbstractBuilding)getOwner()).releaseTarget(this);
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        if (timer2 > 0) {
            RigidBody body = getBody();
            // Scaled by step length, so a 33.33 ms step adds exactly spinSpeed; spinSpeed 100 with
            // dtms 16 adds about 48.
            tmpv2.x = spinSpeed*dtms/33.333332f;
            tmpv2.y = 0f;
            tmpv2.z = 0f;
            body.addVelocity(tmpv2);
        }
    }
}
