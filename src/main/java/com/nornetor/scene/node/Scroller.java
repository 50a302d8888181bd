package com.nornetor.scene.node;

import com.nornetor.core.util.Checkable;

/**
 * This object performs 1 dimensional scrolling, maintaining a position and
 * velocity variable to track the current scrolling state. A repeating task
 * should call {@link #update(int)} to advance the scroll position, which slows
 * down by the friction. The {@link #setPosition(float) set position} and
 * {@link #setVelocity(float, float) velocity} methods can be called directly.
 */
public class Scroller implements Checkable {
	/**
	 * Each update() tick, this position is modified by velocity * dt / 1000.
	 */
	private float position;
	/**
	 * range may be negative; update picks the end by comparing the signs of velocity and range.
	 */
	private float maxPos, minPos;
	private float range;
	private float lastInput, lastOutput;
	private float target;

	/**
	 * Velocity in units per second. The sign reflects the direction of
	 * scrolling.
	 */
	private float velocity;
	private float friction;
	private float maxVelocity;

	public void reset(float minPos, float maxPos, float maxVelocity) {
		this.minPos = minPos;
		this.maxPos = maxPos;
		// NEGATIVE_INFINITY means no scroll target.
		this.target = Float.NEGATIVE_INFINITY;
		this.maxVelocity = maxVelocity;
		this.range = this.maxPos - this.minPos;
		position = 0;
		velocity = 0;
	}

	/**
	 * Stores the given points and resets the scroll range from them.
	 * 
	 * @param from
	 *            The starting point of scrolling event.
	 * @param to
	 *            The ending point of scrolling event.
	 * @param deceleration
	 *            The maximum velocity used when to is beyond from.
	 * 
	 * @return Half of (from - to) when to does not exceed from, otherwise
	 *         zero.
	 */
	public float startFling(float from, float to, float deceleration) {
		float overshoot;
		float deltaT;
		lastInput = from;
		lastOutput = to;
		// e.g. from=10, to=4 returns 3 with everything zeroed, while from=4, to=10 returns 0 and
		// scrolls from 0 down to -6.
		if (to <= from) {
			deltaT = (from - to) / 2.0f;
			reset(0, 0, 0);
		} else {
			deltaT = 0;
			reset(0, from - to, deceleration);
		}
		overshoot = deltaT;
		return overshoot;
	}

	public final float getLastInput() {
		return lastInput;
	}

	public final float getLastOutput() {
		return lastOutput;
	}

	/**
	 * Increments scroll position according to dt; does nothing if not moving.
	 * 
	 * @param dt
	 *            The number of elapsed milliseconds. Note this value is not
	 *            checked, but should to be greater than zero.
	 */
	public void update(int dt) {
		if (velocity != 0) {
			// Milliseconds scaled to seconds; velocity 500 over 16 ms moves 8.
			position += ((velocity * dt) / 1000);
			float endPoint;
			if (target != Float.NEGATIVE_INFINITY) {
				endPoint = target;
			} else if ((velocity < 0 && range < 0)
					|| (velocity > 0 && range > 0)) {
				endPoint = maxPos;
			} else {
				endPoint = minPos;
			}
			// Before the end, friction slows the scroll; once past it, position snaps to endPoint
			// and motion stops.
			if (!isPastTarget(endPoint, position, velocity)) {
				float deltaV = (friction * dt) / 1000;
				// Stops at zero instead of reversing when friction exceeds the remaining speed.
				if (deltaV > Math.abs(velocity)) {
					setVelocity(0, 0);
				} else {
					if (velocity > 0) {
						setVelocity(velocity - deltaV, friction);
					} else {
						setVelocity(velocity + deltaV, friction);
					}
				}
			} else {
				setPosition(endPoint);
				onSettled();
			}
		}
	}

	/**
	 * Clamped to ±maxVelocity, so after reset(0, 0, 0) any velocity becomes 0.
	 */
	public void setVelocity(float velocity, float friction) {
		float max = maxVelocity;
		if (velocity < 0) {
			if (velocity < -max) {
				velocity = -max;
			}
		} else if (velocity > 0) {
			if (velocity > max) {
				velocity = max;
			}
		}

		this.velocity = velocity;
		this.friction = friction;
	}

	public final float getVelocity() {
		return velocity;
	}

	public final float getFriction() {
		return friction;
	}

	public void setPosition(float position) {
		this.position = position;
		this.velocity = 0;
		this.friction = 0;
		this.target = Float.NEGATIVE_INFINITY;
	}

	public void scrollTo(float position, float velocity) {
		if (position == this.position) {
			target = Float.NEGATIVE_INFINITY;
		} else {
			target = position;
			// Friction 0 keeps the speed until the target is passed; the sign points toward the
			// target.
			setVelocity(position < this.position ? -velocity : velocity, 0);
		}
	}

	/**
	 * Returns the minimum scrollable position.
	 */
	public final float getMinPos() {
		return minPos;
	}

	/**
	 * Returns the maximum scrollable position.
	 */
	public final float getMaxPos() {
		return maxPos;
	}

	/**
	 * Returns the current position.
	 */
	public final float getPosition() {
		return position;
	}

	public final float getMaxVelocity() {
		return maxVelocity;
	}

	@Override
	public final boolean isChecked() {
		// Checked means still moving.
		return velocity != 0;
	}

	public final boolean isScrollable() {
		return minPos != maxPos;
	}

	protected boolean isPastTarget(float target, float position, float velocity) {
		if (velocity < 0) {
			return position <= target;
		} else if (velocity > 0) {
			return position >= target;
		} else {
			return false;
		}
	}

	protected void onSettled() {
	}

	public void onScrollEnd(float endPosition, float maxPosition,
			float currentVelocity) {
		// Friction of 400 units per second per second.
		setVelocity(currentVelocity, 400f);
	}
}
