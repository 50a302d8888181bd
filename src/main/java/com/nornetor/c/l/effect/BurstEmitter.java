/*
 * Scatters bursts of particles outward from a point: each emit call releases 100 particles of
 * randomly picked types in random directions, and each step fades them over lifetimes of 600 to
 * 1200 while applying drag. Launch speed and drag both come from extent2, twice the hero's fall
 * speed, so bursts scale with the hero's height.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.Projectile;
import com.nornetor.math.vector.Vector3;

public class BurstEmitter extends BaseEmitter {
  private int minLifetime = 600;
  private int maxLifetime = 1200;

  /**
   * Resolves to twice the fall speed.
   */
	private final float extent2 = resolveLimit(Float.POSITIVE_INFINITY);

  public BurstEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment[] frames, float size) {
    super(world, owner, layer, 855, SpriteParticleType.createTypes(size, 0, frames), pal, -1, -1);

    setKillThreshold(-Float.MAX_VALUE);
    setSpinRange(-4.712389F, 4.712389F, false);    
  }

  public BurstEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment frame1, ImageFragment frame2, ImageFragment frame3, float size) {
    this(world, owner, layer, pal, new ImageFragment[]{frame1, frame2, frame3}, size);
  }

  /**
   * Fire off a particle burst
   */
  public void emitBurst(Vector3 xyz, float delta, int count) {
    float wander = delta * 0.10F;
    float wander2 = delta * 0.075F;

    // Speed needed to cover twice |extent2| when launched at 45 degrees (pi/4) over delta, as
    // given by Projectile.velocityForRange.
    float speed = Projectile.velocityForRange(0.7853982F, Math.abs(extent2) * 2.0F, delta);
    float ySpeed = 1.00F * speed;

    int stride = count / Math.max(1, count / 6);

    int len = getTypeCount();
    final int[] cols = null;
    for (int i = 0; i < count; i++) {
      float r1 = MathUtil.nextFloat() * 6.2831855F;
      float x = (float)Math.cos(r1);
      float y = (float)Math.sin(r1);
      float f = MathUtil.nextFloat() * wander;
      // Each particle gets 10% to 100% of the launch speed, so the burst fills in rather than
      // forming a single ring.
      float scale = 0.10F + 0.90F * MathUtil.nextFloat();

      int index = MathUtil.nextInt(len);
      float time2 = wander2;
      // The value passed as size is 7.5% of delta, halved for type 2: delta 40 gives 3.0, or 1.5
      // for type 2.
      switch (index) {
        case 2: time2 *= 0.5F; break;
      }
      spawn(xyz.x + (x * f), xyz.y + (y * f), 0, x * scale * speed, y * scale * ySpeed, 0, time2, cols != null ? cols[MathUtil.nextInt(cols.length)] : -1, index, 0, 0);
    }
  }

	@Override
	public int emit(int particle, Vector3 xyz, float delta) {
    emitBurst(xyz, delta, 100);
    return -1;
	}

  @Override
  public void onStep(int units) {
    // Each unit reserves room for one whole 100-particle burst, matching what emit releases.
    allocate(units * 100);
  }

	@Override
	protected void onAdvance(float delta) {
    fadeAlpha(delta, minLifetime, maxLifetime);
    applyDrag(delta, Math.abs(extent2) * 0.33F, extent2);
  }
}
