/*
 * Behavior with start and end anchors, an ordered value range and a speed and acceleration pair.
 * It counts as checked only while attached, flagged enabled and given nonzero speed and
 * acceleration. setRange orders its bounds and passes them to onRangeChanged, and clampStep uses
 * the subclass's getValue to turn the speed around at either end. applyPose places the axis at
 * startPoint and rotates by the range midpoint about (0, 0, 1).
 */
package com.nornetor.c.q.simulation;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

public abstract class TargetBehavior extends Behavior {
	private float accelValue;
	private float speedValue;
	
	private Vector3 startPoint = new Vector3();
	private Vector3 endPoint = new Vector3();
	
	private float minValue;
	private float maxValue;
	private float currentValue;
	
	private boolean enabledFlag;
	private boolean reversed;
	
	private float referenceAngle;
	private boolean collideConnected;
	
	public TargetBehavior() { }
	/**
	 * The base constructor copies enabled; parts, data and the listener are not copied.
	 */
	public TargetBehavior(TargetBehavior other) {
		super(other);
		
		startPoint.set(other.startPoint);
		endPoint.set(other.endPoint);
		
		minValue = other.minValue;
		maxValue = other.maxValue;
		currentValue = other.currentValue;
		reversed = other.reversed;
		
		speedValue = other.speedValue;
		accelValue = other.accelValue;
		
		enabledFlag = other.enabledFlag;
		referenceAngle = other.referenceAngle;
		collideConnected = other.collideConnected;
	}
	
	public abstract void onRangeChanged(float min, float max);
	public abstract float getValue();
	
	public void setPoints(Vector3 start, Vector3 end) {
		startPoint.set(start);
		endPoint.set(end);
	}
	
	public void setCurrentValue(float value) { this.currentValue = value; }
	public final float getCurrentValue() { return currentValue; }

	/**
	 * Out-of-order bounds are swapped, so setRange(5, 2) stores min 2 and max 5; the subclass
	 * always receives them ordered.
	 */
	public final void setRange(float min, float max) {
		if (min < max) {
			minValue = min;
			maxValue = max;
		} else {
			minValue = max;
			maxValue = min;
		}
		
		onRangeChanged(minValue, maxValue);
	}

	public void setReversed(boolean state) { reversed = state; }
	public final boolean isReversed() { return reversed; }
	
	public final void setReversedRange(float min, float max) {
		setReversed(true);
		setRange(min, max);
	}
	
	public final Vector3 getStartPoint() { return startPoint; }
	public final Vector3 getEndPoint() { return endPoint; }
	
	public final float getMinValue() { return minValue; }
	public final float getMaxValue() { return maxValue; }
	
	public final boolean atMin() { return getValue() <= minValue; }
	public final boolean atMax() { return getValue() >= maxValue; }

	public void setEnabledFlag(boolean state) { this.enabledFlag = state; }
	public final boolean isEnabledFlag() { return enabledFlag; }
	
	public void setSpeedValue(float speed) { speedValue = speed; }
	/**
	 * Gives 0 unless the flag is set and the behavior is attached; getStepValue returns the stored
	 * value regardless.
	 */
	public final float getSpeedValue() { return enabledFlag && getListener() != null ? speedValue : 0; }
	
	public void setAccelValue(float accel) { accelValue = accel; }
	public final float getAccelValue() { return accelValue; }

	public final float getStepValue() { return speedValue; }
	
	public final void setSpeedAndAccel(float step, float accel) {
		setEnabledFlag(true);
		setSpeedValue(step);
		setAccelValue(accel);
	}	
	
	/**
	 * Direction 1 keeps the sign and any other value negates it, so speed 3 with direction 0
	 * stores -3; the flag is set as well.
	 */
	public final void setDirectedSpeed(float speed, float accel, int direction) {
		setSpeedAndAccel(direction == 1 ? speed : -speed, accel);
	}	
	
	@Override
	public final boolean isChecked() {
		// This result feeds RigidBody.isAnyHandlerActive, which controls the body's flags in
		// updateState.
		return super.isChecked() && enabledFlag && speedValue != 0 && accelValue != 0;
	}
	
	@Override
	protected void applyPose(Transform pose) {
		pose.setAxisFrom(0, startPoint);
		pose.setRotationAxis(0, (minValue + maxValue) / 2, 0, 0, 1);
	}
	
	/**
	 * Example: the value has reached max 5 and speed is 2, so the speed becomes -2. When the
	 * behavior is detached or its flag is off, the speed reads as 0 and nothing changes.
	 */
	public void clampStep() {
		float speed = getSpeedValue();
		if (speed != 0) {
			if ((atMin() && speed < 0) || (atMax() && speed > 0))
				setSpeedValue(-speed);
		}
	}
	
	public final void setLimits(float lower, float upper) { setRange(lower, upper); }
	
	/** Motor speed and torque; direction 1 keeps the speed's sign. */
	public final void setMotor(float speed, float torque, int direction) { setDirectedSpeed(speed, torque, direction); }
	/**
	 * Same as setMotor, as is configure below.
	 */
	public final void setMotion(float speed, float torque, int direction) { setDirectedSpeed(speed, torque, direction); }
	public final void configure(float speed, float torque, int direction) { setDirectedSpeed(speed, torque, direction); }
	
	/**
	 * Same as getValue.
	 */
	public final float getAngle() { return getValue(); }
	
	/**
	 * Only stored here; applyPose does not read it.
	 */
	public void setReferenceAngle(float angle) { referenceAngle = angle; }
	public final float getReferenceAngle() { return referenceAngle; }
	
	public void setCollideConnected(boolean collide) { collideConnected = collide; }
	public final boolean getCollideConnected() { return collideConnected; }
	
	/** Creates the joint now if both parts are in a world. */
	public final void register() { refresh(); }
}
