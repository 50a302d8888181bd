/*
 * Gives an actor's rigid body a fixed signed speed when it has a listener and its speed is 0, and
 * saves that rate as one signed angularVelocity value.
 */
package com.nornetor.c.l.effect;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;

public class RotateAction extends ComponentBase {

    private int turns = 0; // sign flag applied to the angle
    private float angle = 0.3926991f; // rotation amount in radians

    public RotateAction() {
        super("ROTATE");
    }

    public RotateAction(RotateAction s) {
        super(s);
        this.turns = s.turns;
        this.angle = s.angle;
    }

    @Override
    public Object copy() {
        return new RotateAction(this);
    }

    public void setTurns(int dir) {
        this.turns = dir;
    }

    public final int getTurns() {
        return turns;
    }

    public void setAngle(float radians) {
        this.angle = radians;
    }

    public final float getAngle() {
        return angle;
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);
        RigidBody b = ((Actor) getOwner()).getRigidBody();
        // A body that already has a non-zero speed keeps it, so this never overrides a speed set
        // elsewhere.
        if (b.getListener() != null && b.getSpeed() == 0) {
            float speed = MathUtil.negateIf(angle, turns);
            b.setSpeed(speed);
        }
    }

    @Override
    public void writeTo(PropertyAccess o) {
        super.writeTo(o);
        PropertyUtils.putString(o, "angularVelocity", Float.toString(MathUtil.negateIf(angle, turns)));
    }

    @Override
    public void readFrom(PropertyReader o) {
        super.readFrom(o);
        String key = "angularVelocity";
        String s = PropertyUtils.getString(o, key);
        if (s != null) {
            float f = Float.parseFloat(s);
            // The stored value is split into a sign part and a magnitude, so writeTo later
            // rebuilds the same signed number with negateIf; for example, an angularVelocity of
            // -0.5 leaves angle at 0.5, with the sign kept in turns.
            turns = MathUtil.signBit(f);
            angle = MathUtil.abs(f);
        }
    }

}
