package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.TrailParticle;

public class CyclicSource extends TrailParticle {
	private final int period;
	private int step;
	
	public CyclicSource(int period) {
		this.period = period;
	}
	
	public CyclicSource(CyclicSource other) {
		super(other);
		this.period = other.period;
		this.step = other.step;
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
			step = 0;
		}
		return resolveLimit(range);
	}

}
