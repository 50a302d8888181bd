/*
 * Particle subtype whose copy() goes through the copy constructor, so copies stay ParticleSprite
 * instances.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.Particle;

public class ParticleSprite extends Particle {
  public ParticleSprite() {
  }

  public ParticleSprite(ParticleSprite s) {
    super(s);
  }

  @Override
  public Object copy() {
    return new ParticleSprite(this);
  }
}
