/*
 * Shows an integer from a bound GameLevel in a text sprite supplied by the subclass, easing the
 * shown value toward a target on each depth change. bind calls onBind before the first stepValue,
 * so a subclass can create the value sprite there. While the level's result state is -1, each
 * depth change re-reads cell score 0 as the target; after that the value snaps to it and stops
 * updating.
 */
package com.nornetor.game.ui;

import com.nornetor.game.core.GameLevel;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

public abstract class AnimatedCounter extends SceneNode {
	private GameLevel source;
	private int speed;
	private boolean finished;
	/**
	 * Integer.MIN_VALUE marks that nothing has been shown yet, so the first step jumps straight to
	 * the target.
	 */
	private int current = Integer.MIN_VALUE, target = 0;
	private StringBuffer buffer = new StringBuffer(16);

	public AnimatedCounter(GameWorld world, int id, int flags, int speed) {
		super(world, id, flags);
		this.setSpeed(speed);
	}

	public final void bind(GameLevel level) {
		this.source = level;
		if (level != null) {
			onBind(level);
			stepValue(0, false);
		}
		else
			this.destroyChildren();
	}

	protected GameLevel getSource() {
		return source;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	protected void onBind(GameLevel level) {
	}

	@Override
	protected void onDepthChanged(int delta) {
		super.onDepthChanged(delta);
		GameLevel level = getSource();
		if (level != null) {
			if (!finished) {
				setTarget(level.getCellScore(0));
				if (level.getResultState() != -1)
					finished = true;
			}
			stepValue(delta, finished ? false : true);
		}
	}

	// moves the shown value towards the target, by a share of the gap when animating
	private void stepValue(int delta, boolean animate) {
		if (current != target) {
			TextSprite valueNode = getValueNode();
			if (current == Integer.MIN_VALUE)
				current = target;
			else if (animate) {
				// Example: with speed 200, current 0 and target 500, the step is 100. A gap of 3
				// gives 600/1000 = 0, so the whole gap is taken instead.
				int dif = target - current, tempDif = speed * dif / 1000;
				current += tempDif != 0 ? tempDif : dif;
				if (current > target)
					current = target;
			} else
				current = target;
			buffer.setLength(0);
			buffer.append(current);
			valueNode.setTextBuffer(buffer);
		}
	}

	protected abstract TextSprite getValueNode();

	public void setTarget(int target) {
		this.target = target;
	}

	public final int getTarget() {
		return target;
	}

}
