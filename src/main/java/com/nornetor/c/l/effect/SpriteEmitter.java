/*
 * Emits sprite-sheet particles and, when the flag is set, steps their animation frames each update
 * using the first particle type's count and timing.
 */
package com.nornetor.c.l.effect;

import com.nornetor.engine.game.entity.Emitter;
import com.nornetor.c.n.d.effects.particle.ParticleType;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;

public class SpriteEmitter extends Emitter {

	/**
	 * Particles use a sprite sheet for frame animation.
	 */
	public SpriteEmitter(GameEntityFactory factory, 
			int ruleIndex, 
			int systemIndex, 
			int animTiming,
			SpriteParticleType[] particles, 
			ImageData fx) {
		// 64 is or-ed into animTiming only when the first particle type reports a nonzero particle
		// count.
		super(factory, ruleIndex, systemIndex, 
				animTiming | ((particles[0].getParticleCount() != 0) ? 64 : 0),
				particles, fx, -1, -1);
		orFlags(3, 16);
	}

    @Override
    protected void onAdvance(float sec) {
    	// Frames are stepped only while this flag test holds.
    	if (hasAnyFlagAt(6, 64)) {
    		ParticleType type = getType(0);
    		advanceFrames(sec, type.getParticleCount(), type.getTiming(1));
    	}
    }

}
