/*
 * Holds the settings of a joint whose attachment turns about it: an optional angle range and an
 * optional motor, each with its own on flag. The setters store values exactly as given.
 */
package com.nornetor.c.l.effect;

/**
 * Joint entity whose attachment turns about it, optionally within an angle range and driven by
 * a motor.
 */
public class RevoluteJointEntity extends PairJointEntity {

    /**
     * When false, angleMin and angleMax are still stored and copied but have no bearing on
     * isAngleConstrained.
     */
    private boolean angleConstrained;
    private float angleMin, angleMax;
    private boolean motorEnabled;
    /**
     * Speed and maximum torque are kept whether or not motorEnabled is set.
     */
    private float motorSpeed, motorTorqueMax;

    public RevoluteJointEntity(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
    }

    /**
     * The parent constructor copies both parts, then every range and motor field is copied, so
     * copy() gives a joint with the same parts and settings.
     */
    public RevoluteJointEntity(RevoluteJointEntity source) {
        super(source);
        angleConstrained = source.angleConstrained;
        angleMin = source.angleMin;
        angleMax = source.angleMax;
        motorEnabled = source.motorEnabled;
        motorSpeed = source.motorSpeed;
        motorTorqueMax = source.motorTorqueMax;
    }

    @Override
    public Object copy() {
        return new RevoluteJointEntity(this);
    }

    public void setAngleConstrained(boolean constrained) {
        angleConstrained = constrained;
    }

    public final boolean isAngleConstrained() {
        return angleConstrained;
    }

    /**
     * No check keeps angleMin at or below angleMax.
     */
    public void setAngleMin(float angle) {
        angleMin = angle;
    }

    public final float getAngleMin() {
        return angleMin;
    }

    public void setAngleMax(float angle) {
        angleMax = angle;
    }

    public final float getAngleMax() {
        return angleMax;
    }

    public void setMotorEnabled(boolean enabled) {
        motorEnabled = enabled;
    }

    public final boolean isMotorEnabled() {
        return motorEnabled;
    }

    public void setMotorSpeed(float speed) {
        motorSpeed = speed;
    }

    public final float getMotorSpeed() {
        return motorSpeed;
    }

    public void setMotorTorqueMax(float torque) {
        motorTorqueMax = torque;
    }

    public final float getMotorTorqueMax() {
        return motorTorqueMax;
    }
}
