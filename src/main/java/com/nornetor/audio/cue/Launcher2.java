/*
 * Gives a timed entity that, when accepted, throws its body along its current direction at a speed
 * set by the owner's width and the power setting. On each later step it turns the body to face its
 * velocity. launch sets state 102; that state and state 1 block a second launch and make
 * isRemovable false.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class Launcher2 extends TimedEntity implements ContactFilter {
    private static Vector3 tmpv0 = new Vector3();

    /**
     * Cap on the turn rate passed to steerTowards, 2π radians per second.
     */
    private float fullTurn = 2f*(float)Math.PI;
    private float power;

    public Launcher2(Launcher2 source) {
        super(source);
        power = source.power;
    }

    protected Launcher2(GameWorldScreen field,
                       int col, int row,
                       DisplayParams params,
                       SceneNode transform) {
        super(field, col, row, params, transform);
        addFlags(8388608);
        setSpeedScale(4.5f);
        setPower(1.6f);
    }

    @Override
    public Object copy() {
        return new Launcher2(this);
    }

    protected void setPower(float power) {
        this.power = power;
    }

    @Override
    public boolean isRemovable() {
        // Removable exactly when a launch is still possible.
        return canLaunch();
    }

    @Override
    public final boolean accepts(Vector3 direction) {
        if (canLaunch()) {
            launch();
            setCounter(1);
            return true;
        }
        return false;
    }

    protected boolean canLaunch() {
        return !hasAnyFlag(2097152)
        &&     state != 1
        &&     state != 102;
    }

    protected void launch() {
        RigidBody body = getBody();
        body.getVelocity(tmpv0);
        float vsq = tmpv0.lengthSquared();
        float scale;
        // A speed under 0.01 (squared under 1e-4) is replaced by a small +x velocity, so a body at
        // rest is thrown to the right.
        if (vsq < 1e-4f) {
            scale = .01f;
            tmpv0.x = scale;
            tmpv0.y = 0;
        } else {
            scale = (float)Math.sqrt(vsq);
        }
        vsq = computeSpeed();
        // Rescales to the target speed: width 10 and power 1.6 give 10*52*1.6 = 832, so a velocity
        // of length 4 is scaled by 208.
        tmpv0.scale(vsq/scale);
        body.setVelocity(tmpv0);
        getOwner().spawnEffect(this, null, getBox().getWidth(), 20034, 0, null);
        getOwner().getProgress().lookupSimple(6);
        setState(102);
        ((AbstractBuilding)getOwner()).releaseTarget(this);
    }

    private float computeSpeed() {
        return getOwner().getWidth()*52f*power;
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        RigidBody body = getBody();
        if (body.getListener() != null
        &&  !hasAnyFlag(2097152)) {
            // obtain and release must stay paired around every use of vel.
            Vector3 vel = Vector3.obtain();
            body.getVelocity(vel);
            steerTowards(vel.x, vel.y, fullTurn, dtms);
            Vector3.release();
        }
    }
}
