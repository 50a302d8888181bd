/*
 * Gives a stationary actor whose applyDamage sets the struck actor's body speed to this booster's
 * force while keeping the body's direction, then puts the booster in state 100. onDepthChanged
 * returns it to state 0 once it has spent timeout in that state. The constructor derives the force
 * from the body's inertia and the owner's viewport, and sets a timeout of 500.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.SpawnParams;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Booster extends Actor {
    /**
     * Scratch vector shared by every Booster; its value means something only within one
     * applyDamage call.
     */
    private static final Vector3 tmpv3 = new Vector3();

    private float force;
    private int timeout;

    protected Booster(GameWorldScreen field,
                      int col, int row,
                      DisplayParams params,
                      SceneNode transform) {
        super(field, col, row, params, transform);
        setSpeedScale(0);
        addFlags(4194304);
        setForceFromMass(2.6f);
        setTimeout(500);
    }

    public Booster(Booster source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Booster(this);
    }

    @Override
    protected Limit createSpec(DisplayParams params, SpawnParams spawnParams) {
        Limit limit = super.createSpec(params, spawnParams);
        limit.scale = 0;
        limit.offset= 1f;
        return limit;
    }

    public void setForce(float force) {
        this.force = force;
    }

    public final void setForceScaled(float force) {
        // Viewport 2 and force 3 give a force of 6.
        setForce(getOwner().getViewport()*force);
    }

    public final void setForceFromMass(float force) {
        float vp = getOwner().getViewport();
        // Force grows with the square root of the inertia and falls with the square of the
        // viewport: inertia 4, viewport 2 and force 2.6 give 2/4*2.6 = 1.3.
        setForce((float)Math.sqrt(getBody().getInertia())/(vp*vp)*force);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final int getTimeout() {
        return timeout;
    }

    @Override
    public float applyDamage(Accumulator effector, Actor dest) {
        if (force != 0) {
            // Sets the hitting body's speed to the boost force.
            RigidBody body = dest.getBody();
            body.getVelocity(tmpv3);
            // A body at rest has no direction to boost along, so it stays at rest.
            float speed = tmpv3.length();
            // The factor makes the new length equal force: velocity (3,4,0) has length 5, so force
            // 10 gives factor 2 and velocity (6,8,0).
            speed = (speed == 0) ? 0 : force/speed;
            tmpv3.scale(speed);
            body.setVelocity(tmpv3);
            getOwner().getProgress().lookupSimple(11);
            // State 100 starts the wait that onDepthChanged measures against timeout.
            setState(100);
        }
        // Always 0, whether or not a boost happened.
        return 0;
    }

    @Override
    public void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        switch (state) {
            case 100: {
                // With the default timeout of 500, the booster goes back to state 0 on the first
                // step at which it has held state 100 for 500 or more.
                if (getStateTime() >= timeout) {
                    setState(0);
                }
            }
            break;
        }
    }
}
