/*
 * Advances short-lived particles that move by their velocity, shrink by a fixed factor and rotate
 * by their own spin rate until their age reaches the lifespan. The constructor sets the speed, a
 * full-circle spread and a spin range for new particles.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;

public class SpiralEmitter extends BaseEmitter {
	private int lifespan = 800;
	
	public SpiralEmitter(GameEntityFactory factory, int ruleIndex, int systemIndex, 
				ImageData atlas, ImageFragment[] tiles, 
			float particleSpeed, float worldSize) {
		super(factory, ruleIndex, systemIndex, 
				839, 
				SpriteParticleType.createTypes(worldSize, 1, tiles), atlas, -1, -1);
		setSpeed(particleSpeed);
		setSpread(6.2831855f);
		setSpinRange(4.712389f, 9.424778f, true);
	}

    @Override
    protected void onAdvance(float sec) {
    	int i = 0;
    	int fi = 0;
    	int particleCount = liveCount;
    	int liveIndex = 0;
    	// Free slots are marked by Integer.MIN_VALUE ages; the walk ends after liveCount live
    	// slots.
    	while (liveIndex < particleCount) {
    		int age = ages[i];
    		if (age != Integer.MIN_VALUE) {
    			++liveIndex;
    			if (age >= lifespan) {
    				kill(i);
    			} else {
    				positions[fi + 0] += velocities[fi + 0] * sec;
    				positions[fi + 1] += velocities[fi + 1] * sec;
    				positions[fi + 2] += velocities[fi + 2] * sec;
    				// The factor is applied per update, not per second: after 10 updates the size
    				// is about 0.54 of its start.
    				sizes[i] *= 0.94f;
    				angles[i] += spinRates[i] * sec;
    			}
    		}
    		++i;
    		fi += 3;    		
    	}
    }

}
