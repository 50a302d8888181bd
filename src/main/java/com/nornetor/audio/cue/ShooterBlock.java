/*
 * A timed entity that, when built from a factory, gets an extra flag, a speed scale of 3 and a
 * PathRotateToVelocityAction behavior.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.l.effect.PathRotateToVelocityAction;
import com.nornetor.c.scene.SceneNode;

public class ShooterBlock extends TimedEntity {
	protected ShooterBlock(GameEntityFactory type, int row, int col, DisplayParams params,
			SceneNode node) {
		super(type, row, col, params, node);
		addFlags(8388608);
		setSpeedScale(3f);
		addBehavior(new PathRotateToVelocityAction());
	}
	
	public ShooterBlock(ShooterBlock other) {
		// Copies use TimedEntity's copy constructor rather than the setup above, so the flag,
		// speed and behavior carry over only as far as that constructor copies them.
		super(other);
	}

	@Override
	public Object copy() {
		return new ShooterBlock(this);
	}
}
