package com.nornetor.box2d;

import com.nornetor.c.q.simulation.TargetBehavior;

import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

/**
 * Revolute joint: the start point is the anchor on the first body, the end point the anchor on
 * the second. A range set on it becomes the angle limits; speed and acceleration the motor speed
 * and its most torque.
 */
final class Box2DRevoluteJoint extends TargetBehavior {

    private RevoluteJoint joint;
    private boolean limited;

    Box2DRevoluteJoint() {
    }

    private Box2DRevoluteJoint(Box2DRevoluteJoint other) {
        super(other);
        limited = other.limited;
    }

    @Override
    public Object copy() {
        return new Box2DRevoluteJoint(this);
    }

    /**
     * Drops the engine joint after its world destroyed it.
     */
    void forget() {
        joint = null;
    }

    @Override
    protected boolean isAttached() {
        return joint != null;
    }

    /**
     * Made only when both bodies exist and the world is not stepping.
     */
    @Override
    protected void onAttach() {
        Box2DWorld world = (Box2DWorld) getListener();
        if (world.isLocked() || ((Box2DBody) first).body == null || ((Box2DBody) second).body == null) {
            return;
        }
        RevoluteJointDef def = new RevoluteJointDef();
        def.bodyA = ((Box2DBody) first).body;
        def.bodyB = ((Box2DBody) second).body;
        def.localAnchorA.set(getStartPoint().x, getStartPoint().y);
        def.localAnchorB.set(getEndPoint().x, getEndPoint().y);
        def.referenceAngle = getReferenceAngle();
        def.collideConnected = getCollideConnected();
        def.enableLimit = limited;
        def.lowerAngle = getMinValue();
        def.upperAngle = getMaxValue();
        def.enableMotor = isEnabledFlag();
        def.motorSpeed = getStepValue();
        def.maxMotorTorque = getAccelValue();
        def.userData = this;
        joint = (RevoluteJoint) world.world.createJoint(def);
        world.addJoint(this);
    }

    @Override
    protected void onDetach() {
        Box2DWorld world = (Box2DWorld) getListener();
        if (joint != null) {
            setCurrentValue(joint.getJointAngle());
            world.world.destroyJoint(joint);
            joint = null;
            world.removeJoint(this);
        }
    }

    @Override
    public void onRangeChanged(float min, float max) {
        limited = true;
        if (joint != null) {
            joint.setLimits(min, max);
            joint.enableLimit(true);
        }
    }

    /**
     * The joint angle, or the last one known while detached.
     */
    @Override
    public float getValue() {
        return joint != null ? joint.getJointAngle() : getCurrentValue();
    }

    /**
     * Turns the motor back at the range ends and hands it the current speed.
     */
    void updateMotor() {
        if (joint != null && isEnabledFlag()) {
            clampStep();
            joint.enableMotor(true);
            joint.setMotorSpeed(getStepValue());
            joint.setMaxMotorTorque(getAccelValue());
        }
    }
}
