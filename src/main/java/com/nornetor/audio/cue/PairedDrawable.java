/*
 * A sprite emitter built with the value 7 by both constructors. It either takes a front and a back
 * particle type directly, or builds three types of one size from three image fragments. Both
 * constructors pass colorPixels through unchanged.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.l.effect.SpriteEmitter;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;

public class PairedDrawable extends SpriteEmitter {
	public PairedDrawable(GameEntityFactory factory, int tag, int priority, SpriteParticleType frontType,
			SpriteParticleType backType, ImageData colorPixels) {
		super(factory, tag, priority, 7, new SpriteParticleType[] {
			frontType, backType
		}, colorPixels);
	}

	/**
	 * One particle type of the given size per frame, in the order given.
	 */
	public PairedDrawable(GameEntityFactory factory, int tag, int priority, ImageData colorPixels,
			ImageFragment first, ImageFragment second, ImageFragment third, float size) {
		super(factory, tag, priority, 7, SpriteParticleType.createTypes(size, 0, new ImageFragment[] {
			first, second, third
		}), colorPixels);
	}
}
