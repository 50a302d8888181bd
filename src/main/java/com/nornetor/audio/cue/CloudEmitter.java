package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;

/**
 * Cloud puff emitter: a spinning particle in front of a ring particle.
 */
public class CloudEmitter extends PairedDrawable {
	public CloudEmitter(GameEntityFactory factory, int tag, int priority, SpriteParticleType spinType,
			SpriteParticleType ringType, ImageData colorPixels) {
		super(factory, tag, priority, spinType, ringType, colorPixels);
	}
}
