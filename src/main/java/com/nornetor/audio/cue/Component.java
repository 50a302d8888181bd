package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.SpawnParams;

public class Component extends SpawnParams {
	/**
	 * Float.MAX_VALUE marks no life limit; hasMaxLife checks for it.
	 */
	public float maxLife = Float.MAX_VALUE;
	public float scale2 = 1;
	private ActorGroup owner;
	private Slot tag;

	public Component(int health, int minActivity, int speed, int maxSpeed, int acceleration,
			int turnRate) {
		super(health, minActivity, speed, maxSpeed, acceleration, turnRate);
	}

	public void setOwner(ActorGroup m) {
		this.owner = m;
	}

	public final ActorGroup getOwner() {
		return owner;
	}
	
	public void setTag(Slot tag) {
		this.tag = tag;
	}
	
	public final Slot getTag() {
		return tag;
	}

	public final boolean hasMaxLife() {
		return maxLife != Float.MAX_VALUE;
	}
}
