/*
 * On each index change, while the body has a listener and the actor lacks flag 2097152, sets the
 * rigid body speed from the gap between the actor's axis-2 angle and the direction of its
 * predicted path.
 */
package com.nornetor.c.l.effect;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.Projectile;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;

public class PathRotateToVelocityAction extends ComponentBase {

    public PathRotateToVelocityAction() {
        super("PATH_ROTATE_TO_VELOCITY");
    }

    @Override
    public Object copy() {
        return new PathRotateToVelocityAction();
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);

        Actor actor = (Actor) getOwner();
        RigidBody b = actor.getRigidBody();
        if (b.getListener() != null) {
            if (!actor.hasFlag(2097152)) {
                Vector3 rv;
                final float t = 1.9f;
                float height;

                rv = Vector3.obtain();
                b.getVelocity(rv);
                b.getSpeed();

                float currentAngle = actor.getPaint().getAxisScale(2);
                height = getRoot().getHeight();

                float time = t;
                // Two predicted points, at times 1.9 and 2.0, give the direction of travel; the
                // angle difference from the current axis-2 value, divided by 1.9, becomes the body
                // speed.
                float p1 = Projectile.offsetAt(0, rv.y, height, time);
                float p0 = rv.x * time;
                time = 2.0f;
                float p2 = Projectile.offsetAt(0, rv.y, height, time);
                float p3 = rv.x * time;

                float step = MathUtil.angleDiff(currentAngle, MathUtil.atan2Safe(p3 - p0, p2 - p1));
                // Pairs with the Vector3.obtain above, after the last use of rv.
                Vector3.release();
                b.setSpeed(step / t);
            }
        }
    }

}
