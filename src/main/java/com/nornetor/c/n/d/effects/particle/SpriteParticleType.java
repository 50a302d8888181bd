package com.nornetor.c.n.d.effects.particle;

import com.nornetor.graphics.sprite.ImageFragment;

/**
 *	Particle type whose particles are drawn from an image fragment.
 */
public class SpriteParticleType extends ParticleType {
	public final ImageFragment material;

	public SpriteParticleType(final float size, final int flags, final ImageFragment material) {
		super(size, flags);
		this.material = material;
	}
	/**	Creates one particle type per image fragment, all with the same size and flags.
	 */
	public static SpriteParticleType[] createTypes(final float size, final int flags, final ImageFragment[] mat) {
		// One type per fragment, in the same order. An empty array gives an empty result.
		SpriteParticleType[] t = new SpriteParticleType[mat.length];
		for (int i=0; i<mat.length; ++i) {
			t[i] = new SpriteParticleType(size, flags, mat[i]);
		}
		return t;
	}

	public final ImageFragment getMaterial() {
		return material;
	}
	@Override
	public final int getParticleCount() {
		return material.getFrameCount();
	}
	
}
