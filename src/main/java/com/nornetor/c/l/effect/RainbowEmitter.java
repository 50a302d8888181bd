/*
 * Throws a ring of colored particles: each emit spawns 10 particles spaced evenly around a circle,
 * each given a color picked at random from COLORS. Ring speed grows with the hero's radius, and
 * each step fades particles over 800 to 1200 while moving them under extent3, twice the hero's
 * fall speed. The kill threshold comes from the hero body's scale.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.Projectile;
import com.nornetor.math.vector.Vector3;

public class RainbowEmitter extends BaseEmitter {
  private static final int[] COLORS = new int[]{
    -65536, -16711936, -16776961, -256, -65281, -16711681
  };

  private int minLifetime = 800;
  private int maxLifetime = 1200;

  /**
   * Resolves to twice the fall speed.
   */
	private final float extent3 = resolveLimit(Float.POSITIVE_INFINITY);

  public RainbowEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment[] frames, float size) {
    super(world, owner, layer, 855, SpriteParticleType.createTypes(size, 0, frames), pal, -1, -1);

    setKillThreshold(findOldestIndex().getBody().getScale());
    setSpinRange(-4.712389F, 4.712389F, false);
  }

  public RainbowEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment frame1, ImageFragment frame2, float size) {
    this(world, owner, layer, pal, new ImageFragment[] {frame1, frame2}, size);
  }

  public void emitColorRing(Vector3 xyz, float delta, int count) {
    BuoyantEntity p = findOldestIndex();
    float power = p.getRadius();
    final int[] cols = COLORS;
    // Speed to reach |extent3| at a 45 degree launch over delta.
    float speed = Projectile.velocityForRange(0.7853982F, Math.abs(extent3), delta);

    for (int i = 0; i < count; i++) {
      // Dividing by count spaces the particles evenly around the full circle. With 10 particles
      // there are 10 directions.
      float r = (float)i/count * 6.2831855F;
      float x = speed * power * (float)Math.cos(r);
      // extent3 is minus twice the hero height, so subtracting half of it adds the height to every
      // y velocity, lifting the ring as a whole.
      float y = (speed * power * (float)Math.sin(r)) - (extent3 / 2F);
      // Size is 15% of delta, so 6 at delta 40.
      spawn(xyz.x, xyz.y, xyz.z, x, y, 0, delta * 0.15F, 
        cols == null ? -1 : cols[MathUtil.nextInt(cols.length)], 0, 0, 0);
    }    
  }

	@Override
	public int emit(int particle, Vector3 xyz, float delta) {
    emitColorRing(xyz, delta, 10);
    return -1;
	}

	@Override
	protected void onAdvance(float delta) {
    fadeAlpha(delta, minLifetime, maxLifetime);
    moveWithGravity(delta, extent3);
	}
}
