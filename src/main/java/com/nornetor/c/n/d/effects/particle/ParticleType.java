package com.nornetor.c.n.d.effects.particle;

import com.nornetor.c.flags.BitFlags;

/**
 * Base of particle types. The size is fixed when the type is built.
 */
public abstract class ParticleType extends BitFlags {
	protected final float size;
	public ParticleType(final float size, final int flags) {
		this.size = size;
		addFlags(flags);
	}
	public final float getSize() {
		return size;
	}
	/**
	 * The size, as the length a trail of these particles is measured in.
	 */
	public final float getLength() {
		return size;
	}
	public abstract int getParticleCount();

	/**
	 * Whether the type has the timing flag mask, e.g. 1 for frames that loop.
	 */
	public final boolean getTiming(final int mask) {
		return hasAnyFlag2(mask);
	}
}
