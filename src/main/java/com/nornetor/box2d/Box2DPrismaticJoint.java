package com.nornetor.box2d;

import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.PointBehavior;

import org.jbox2d.dynamics.joints.PrismaticJoint;
import org.jbox2d.dynamics.joints.PrismaticJointDef;

/**
 * Prismatic joint: the first two points are the anchors on the two bodies, the third the axis
 * the second body slides along; a drive set on it becomes the motor.
 */
final class Box2DPrismaticJoint extends PointBehavior {

    private PrismaticJoint joint;

    Box2DPrismaticJoint() {
    }

    @Override
    public Object copy() {
        Box2DPrismaticJoint copy = new Box2DPrismaticJoint();
        copy.setEnabled(enabled);
        copy.setPoints(getFromPoint(), getToPoint(), getControlPoint());
        copy.setDrive(getDriveSpeed(), getDriveForce());
        return copy;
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
        PrismaticJointDef def = new PrismaticJointDef();
        def.bodyA = ((Box2DBody) first).body;
        def.bodyB = ((Box2DBody) second).body;
        def.localAnchorA.set(getFromPoint().x, getFromPoint().y);
        def.localAnchorB.set(getToPoint().x, getToPoint().y);
        def.localAxisA.set(getControlPoint().x, getControlPoint().y);
        def.localAxisA.normalize();
        def.enableMotor = getDriveForce() != 0;
        def.motorSpeed = getDriveSpeed();
        def.maxMotorForce = getDriveForce();
        def.userData = this;
        joint = (PrismaticJoint) world.world.createJoint(def);
    }

    @Override
    protected void onDetach() {
        if (joint != null) {
            ((Box2DWorld) getListener()).world.destroyJoint(joint);
            joint = null;
        }
    }

    @Override
    public void setDrive(float speed, float maxForce) {
        super.setDrive(speed, maxForce);
        if (joint != null) {
            joint.enableMotor(maxForce != 0);
            joint.setMotorSpeed(speed);
            joint.setMaxMotorForce(maxForce);
        }
    }

    /**
     * Places the second part at the first anchor.
     */
    @Override
    protected void applyPose(Transform pose) {
        pose.setAxisFrom(0, getFromPoint());
    }
}
