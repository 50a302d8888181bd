/*
 * Single-type emitter whose particles stay where placed, turning at pi/6 angular velocity and
 * fading over lifetimes from 0 to 1000.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;

public class OrbitEmitter extends BaseSingleEmitter {
  public OrbitEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment frame, float size) {
    super(world, owner, layer, 21, new SpriteParticleType(size, 0, frame), pal, -1, -1);

    setAngularVelocity(0.5235988F);
  }

	@Override
	protected void onAdvance(float delta) {
    fadeAlpha(delta, 0, 1000);
  }
}
