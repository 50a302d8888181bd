/*
 * Emitter for sparks that shrink, spin and fall: fire passes the box, count, position, velocity
 * and spin to the hero's emitSparks together with this emitter, the type-0 size and values of 5
 * and 7 times the hero radius. Each step shrinks sizes by 3% of the type-0 size per unit delta,
 * runs spaceTrap and applies gravity of minus the hero height.
 */
package com.nornetor.c.l.effect;

import com.nornetor.engine.game.entity.Emitter;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.c.q.geometry.Box3;

public class RotatingEmitter extends Emitter {
  public RotatingEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment[] frames, float lim, float dia) {
    super(world, owner, layer, 839, SpriteParticleType.createTypes(dia, 1, frames), pal, -1, -1);

    setKillThreshold(lim);      
    setAngularVelocity(6.2831855F);
    setSpinRange(-4.712389F, 4.712389F, false);    
  }

  public void fire(Box3 rect, int count, float x, float y, float xv, float yv, float spin) {
    BuoyantEntity owner = findOldestIndex();
    float power = owner.getRadius();
    owner.emitSparks(this, count, rect, x, y, xv, yv, spin, getType(0).getSize(), 0.5F, 5 * power, 7 * power, 0.6F, 1.0F);
  }

	@Override
	protected void onAdvance(float delta) {
    growSizes(delta, -getType(0).getSize() * 0.03F);
    spaceTrap(delta);
    moveWithGravity(delta, -findOldestIndex().getHeight());
  }
}
