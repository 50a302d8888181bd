package com.nornetor.c.l.effect;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.SlotNode;
import com.nornetor.c.n.d.effects.particle.SpriteParticleGroup;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.render.state.Appearance;
import com.nornetor.graphics.sprite.ImageData;

public abstract class BaseEmitter extends SpriteParticleGroup {
  private final BuoyantEntity context;

  public BaseEmitter(GameEntityFactory world, int owner, int z, int flags, SpriteParticleType[] types, ImageData pal, int subtypes, int shader) {
    super(world, owner, z, 0, flags, types, pal, subtypes, shader);

    context = world.getHero();
  }

  @Override
  protected SlotNode attachToNext(RenderContext ctx) {
    // With depth test and depth write off, sprites draw over the scene and do not hide each other
    // by depth.
    Appearance n = (Appearance)super.attachToNext(ctx);
    n.getColor().setDepthTest(false);
    n.getColor().setDepthWrite(false);
    n.setBlending(blending);
    n.getSlotAt(0).resolve();
    return n;
  }

  protected final BuoyantEntity findOldestIndex() {
    // Always returns the hero captured in the constructor.
    return context;
  }

  public final float getFallSpeed() {
    return -findOldestIndex().getHeight();
  }

  public final float getDoubleFall() {
    return -findOldestIndex().getHeight() * 2;
  }

  /**
   * Float.MAX_VALUE maps to the fall speed and POSITIVE_INFINITY to twice that. Any other value
   * passes through unchanged.
   */
  public final float resolveLimit(float lim) {
    if (lim == Float.MAX_VALUE) {
      lim = getFallSpeed();
    } else if (lim == Float.POSITIVE_INFINITY) {
      lim = getDoubleFall();
    }
    return lim;
  }
}
