package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.TrailParticle;
import com.nornetor.c.n.d.effects.particle.ParticleGroup;

public class CyclicSource extends TrailParticle {
	private final int period;
	private int step;
	/**
	 * Without looping the cycle stops at its last value instead of wrapping to 0.
	 */
	private boolean looping = true;
	
	public CyclicSource(int period) {
		this.period = period;
	}
	
	public CyclicSource(CyclicSource other) {
		super(other);
		this.period = other.period;
		this.step = other.step;
		this.looping = other.looping;
	}
	
	@Override
	public Object copy() {
		return new CyclicSource(this);
	}
	
	@Override
	protected float getGapLimit() {
		// Cycles 0, 1/(period-1), ..., 1, then wraps: period 5 gives 0, 0.25, 0.5, 0.75, 1.
		float range = (float) step / (period - 1);
		step++;
		if (step == period) {
			step = looping ? 0 : period - 1;
		}
		return resolveLimit(range);
	}

	/** The emitter and the index of its particle type this source spawns into. */
	public void setSource(ParticleGroup emitter, int index) {
		attachToGroup(emitter, index);
	}

	/** Sizes run from base + min at the start of the cycle to base + max at its end. */
	public void setWindow(float base, float min, float max) {
		setRange(base, min, max);
	}

	/** Distance travelled between two spawns. */
	public void setPeriod(float distance) {
		setStep(distance);
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	/** The spawn size at the given fraction of the window. */
	protected final float resolveLimit(float fraction) {
		return scaleSize(fraction);
	}

}
