/*
 * A timed projectile that can be steered once. accepts stores the given vector and calls
 * acquireTarget, which sets a turn rate from the rigid body, probes the owner for a track entry
 * and enters state 102. From then on canSteer, and with it accepts and isRemovable, returns false.
 * Each onDepthChanged tick, while the body is attached, it applies the normal from
 * Projectile.solveLaunchSpeed rescaled by the turn rate and steers toward the stored vector, used
 * as an aim point. Steering stops once the body's velocity turns against that normal after
 * following it. releaseTarget then probes around the track entry and removes it; onDetach does the
 * same.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.q.simulation.Projectile;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public class HomingMissile extends TimedEntity implements ContactFilter
{
    /**
     * One-slot output array shared by every instance: probe writes the track entry's index into
     * it, and it is copied to trackId straight away.
     */
    private static final int[] outIndex = new int[1];

    /**
     * Scratch vectors shared by every instance; their contents hold only within a single
     * onDepthChanged call.
     */
    private static Vector3 tmpPosition;
    private static Vector3 tmpTarget;
    private static Vector3 tmpDelta;
    private static Vector3 tmpNormal;

    static
    {
        tmpPosition = new Vector3();
        tmpTarget = new Vector3();
        tmpDelta = new Vector3();
        tmpNormal = new Vector3();
    }

    private BaseEmitter track;
    private int trackId;
    private Vector3 velocity = new Vector3();
    private float turnRate;
    private float turnLimit = 6.2831855F;
    /**
     * Set once the body's velocity first points along the steering normal. Only after that does a
     * negative dot end steering, so a missile that starts facing away keeps its target.
     */
    private boolean turning;

    public HomingMissile(HomingMissile o)
    {
        super(o);
    }

    protected HomingMissile(GameWorldScreen world, int type, int subType, DisplayParams dp, SceneNode attachParent)
    {
        super(world, type, subType, dp, attachParent);
        addFlags(25165824);
        setSpeedScale(3.0F);
    }

    @Override
    public Object copy()
    {
        return new HomingMissile(this);
    }

    @Override
    public boolean isRemovable()
    {
        return canSteer();
    }

    @Override
    public final boolean accepts(Vector3 playerVector)
    {
        boolean passed = true;

        if (canSteer())
        {
            velocity.set(playerVector);
            acquireTarget();
            setCounter(1);
        }
        else
        {
            passed = false;
        }
        return passed;
    }

    protected boolean canSteer()
    {
        // Flag 2097152 or state 1 or 102 blocks steering; acquireTarget enters 102, so a missile
        // accepts at most one vector.
        return (!hasAnyFlag(2097152)) && (state != 1) && (state != 102);
    }

    protected void acquireTarget()
    {
        turnRate = getRigidBody().getMinLimit() * 75f;
        BuoyantEntity owner = getOwner();
        track = owner.probe(velocity, Float.MAX_VALUE, 20041, 0, outIndex);
        trackId = outIndex[0];
        owner.probeFrom(this, null, getPath().getWidth(), 20034, 0, null);
        getWorld().setPhase(4);
        // After entering 102 it asks the owning building to release this missile as a target.
        setState(102);
        ((AbstractBuilding) getOwner()).releaseTarget((Actor) this);
    }

    @Override
    protected void onDepthChanged(int delta)
    {
        super.onDepthChanged(delta);

        RigidBody rb = getRigidBody();
        if (rb.getAttached() != null)
        {
            rb.getVelocity(tmpTarget);
            // turnRate is 0 before acquisition or after release, and then it steers along the
            // body's velocity.
            if (turnRate == 0)
            {
                steerTowards(tmpTarget.x, tmpTarget.y, turnLimit, delta);
            }
            else
            {
                getBackPaint().getTranslation(tmpPosition);
                Projectile.solveLaunchSpeed(tmpPosition, tmpTarget, velocity, Vector3.ZERO, turnRate, tmpDelta, tmpNormal);
                // 2D dot product of the body's velocity with the steering normal; its sign decides
                // between pushing and giving up.
                float dot = tmpTarget.x * tmpNormal.x + tmpTarget.y * tmpNormal.y;

                if ((dot < 0) && turning)
                {
                    turnRate = 0;
                    releaseTarget();
                }
                else
                {
                    if (dot > 0)
                    {
                        turning = true;
                    }
                    float scale = Vector2.length(tmpNormal.x, tmpNormal.y);
                    // The normal is rescaled to length turnRate * delta / 33.333332. For example,
                    // turnRate 2 and delta 50 give a force of length 3.
                    float x = (turnRate * delta) / 33.333332F;
                    x /= scale;

                    tmpNormal.x *= x;
                    tmpNormal.y *= x;

                    rb.applyForce(tmpNormal);
                }
                steerTowards(velocity.x - tmpPosition.x, velocity.y - tmpPosition.y, turnLimit, delta);
            }
        }
    }

    @Override
    protected void onDetach()
    {
        super.onDetach();
        releaseTarget();
    }

    private void releaseTarget()
    {
        // track is nulled at the end, so a later call from onDetach or from the steering branch
        // does nothing.
        if (track != null)
        {
            BuoyantEntity owner = getOwner();
            // The pooled vector is released right after the probe, so each obtain is paired with
            // one release.
            Vector3 object = Vector3.obtain();

            track.getPosition(trackId, object);
            owner.probe(object, track.getSegment(0).getLength() * 1.25f, 20034, 0, null);
            Vector3.release();
            track.removeTrack(trackId);

            track = null;
        }
    }
}
