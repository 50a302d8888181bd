package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.SpawnParams;

public class Component extends SpawnParams {
	/**
	 * Float.MAX_VALUE marks no life limit; hasMaxLife checks for it.
	 */
	public float maxLife = Float.MAX_VALUE;
	public float scale2 = 1;
	public String shapeName;
	public float sizeFactor = 1;
	public int priority;
	public int sortKey;
	/**
	 * -1 means the sprite has no body type of its own.
	 */
	public int bodyType = -1;
	/**
	 * A passive component counts neither toward the grade nor toward the threshold.
	 */
	private boolean passive;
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

	/** The row is the component's type. */
	public final int getRow() {
		return row();
	}

	/** The column is the component's index within its type. */
	public final int getColumn() {
		return column();
	}

	/** The set's name and the component's own name. */
	public final void setNames(String setName, String name) {
		setLabels(setName, name);
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}

	public final boolean isPassive() {
		return passive;
	}

	public final ActorGroup getGroup() {
		return owner;
	}
}
