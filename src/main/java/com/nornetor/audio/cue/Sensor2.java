/*
 * Gives a timed entity whose body turns to face its velocity. Once it is in state 2 with flag
 * 8388608 clear, it removes itself from the owning building when its body has a listener and no
 * handler is active.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.c.l.effect.SpawnParams;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;

public class Sensor2 extends TimedEntity {

    protected Sensor2(GameWorldScreen field,
                    int col, int row,
                    DisplayParams params,
                    SceneNode transform) {
        super(field, col, row, params, transform);
        // Lighter bodies get a larger speed scale: mass 2 gives 0.9, and mass 0.5 gives 3.6.
        setSpeedScale(1.8f/getBody().getMass());
        addBehavior(new PathRotateToVelocityAction());
    }

    public Sensor2(Sensor2 source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Sensor2(this);
    }

    @Override
    protected Limit createSpec(DisplayParams params, SpawnParams spawnParams) {
        Limit limit = super.createSpec(params, spawnParams);
        limit.scale = .125f;
        return limit;
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        if (state == 2
        &&  !hasAnyFlag(8388608)) {
            AbstractBuilding field = (AbstractBuilding) getOwner();
            // The hasUnit check keeps removeUnit from running again on later steps once the unit
            // has been removed.
            if (field.hasUnit(this)) {
                RigidBody body = getBody();
                if (body != null
                &&  body.getListener() != null
                &&  !body.isAnyHandlerActive()) {
                    field.removeUnit(this);
                }
            }
        }
    }
}
