/*
 * Advances particles that move by their velocity, grow by a fixed size step and fade linearly with
 * age, killing each one once its age reaches the lifetime. The constructor hands the base class
 * one sprite particle type built from the tileset, together with the atlas and the frame range.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;

public class DampedEmitter extends BaseEmitter {
	private int lifetime = 5000;
	/**
	 * Amount added to each particle's size per update. 
	 */
	private float drag = 0.01f;
	
	public DampedEmitter(GameEntityFactory factory, int ruleIndex, int systemIndex, 
			ImageData atlas, ImageFragment[] tileset, int frameCount, int finalFrame,
			float worldSize) {
		super(factory, ruleIndex, systemIndex, 
				31, 
				SpriteParticleType.createTypes(worldSize, 1, tileset), atlas, frameCount, finalFrame);
		orFlags(3, 64);
		setSpread(0.5235988f);
	}

    @Override
    protected void onAdvance(float sec) {
    	int i = 0;
    	int fi = 0;
    	int particleCount = liveCount;
    	int liveIndex = 0;
    	int alphaIndex = alphaOffset;
    	// The base alpha is read once as an unsigned value from 0 to 255 and scaled down by age
    	// for every particle.
    	int baseAlpha = colorStaging[alphaOffset] & 0x0ff;
    	// A slot is free when its age is Integer.MIN_VALUE; the loop stops after liveCount live
    	// slots, so trailing free slots are never visited.
    	while (liveIndex < particleCount) {
    		int age = ages[i];
    		if (age != Integer.MIN_VALUE) {
    			++liveIndex;
    			if (age >= lifetime) {
    				// liveIndex was already counted, so killing here does not shorten the walk.
    				kill(i);
    			} else {
    				positions[fi + 0] += velocities[fi + 0] * sec;
    				positions[fi + 1] += velocities[fi + 1] * sec;
    				positions[fi + 2] += velocities[fi + 2] * sec;
    				sizes[i] += drag;
    				// Fade over lifetime.
    				colors[alphaIndex] = (byte) (baseAlpha - age * baseAlpha / lifetime);
    			}
    		}
    		// The three indices advance for every slot, free or live, so they stay aligned.
    		++i;
    		fi += 3;  
    		alphaIndex += colorSize;  	
    	}
    }


}
