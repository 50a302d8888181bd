package com.nornetor.c.l.effect;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.SlotNode;
import com.nornetor.c.n.d.effects.particle.ParticleType;
import com.nornetor.c.n.d.effects.particle.SpriteParticleGroup;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.render.state.Appearance;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;

public abstract class BaseEmitter extends SpriteParticleGroup {
  private final BuoyantEntity context;
  private float speed;
  private float spread;

  public BaseEmitter(GameEntityFactory world, int owner, int z, int flags, SpriteParticleType[] types, ImageData pal, int subtypes, int shader) {
    super(world, owner, z, 0, flags, types, pal, subtypes, shader);

    context = world.getHero();
  }

  @Override
  protected SlotNode attachToNext(RenderContext ctx) {
    // With depth test and depth write off, sprites draw over the scene and do not hide each other
    // by depth.
    Appearance n = (Appearance)super.attachToNext(ctx);
    // Slot 0 gets the emitter's texture here, so it exists for the resolve below.
    n.applyDefaultMaterial(texture);
    n.getColor().setDepthTest(false);
    n.getColor().setDepthWrite(false);
    n.setBlending(premultipliedAlpha);
    n.getSlotAt(0).resolve();
    return n;
  }

  /**
   * Launch speed of the particles emit gives off.
   */
  public void setSpeed(float speed) {
    this.speed = speed;
  }

  public final float getSpeed() {
    return speed;
  }

  /**
   * Width, in radians, of the fan of directions around straight up that emit launches into.
   */
  public void setSpread(float spread) {
    this.spread = spread;
  }

  /**
   * Gives off one particle of the type at xyz, of the given size, launched at the speed in a
   * random direction within the spread; returns its slot, or -1 when none was free.
   */
  public int emit(int type, Vector3 xyz, float size) {
    float angle = 1.5707964F + (MathUtil.nextFloat() - 0.5F) * spread;
    float vx = speed * (float) Math.cos(angle);
    float vy = speed * (float) Math.sin(angle);
    return spawn(xyz.x, xyz.y, xyz.z, vx, vy, 0, size, color, type, 0, 0);
  }

  public final int placeAt(int type, Vector3 xyz, float size) {
    return emit(type, xyz, size);
  }

  /**
   * Makes room for count particles at once; the previous ones are cleared.
   */
  public final void setCount(int count) {
    onStep(count);
  }

  public final void setRate(int count) {
    setCount(count);
  }

  /**
   * Other names the panels use for setCount: the number of particles the emitter holds.
   */
  public final void setAnchor(int count) {
    setCount(count);
  }

  public final void setBehavior(int count) {
    setCount(count);
  }

  /**
   * By default each unit is one particle slot.
   */
  @Override
  public void onStep(int units) {
    allocate(units);
  }

  public final int getSlotCount() {
    return getTypeCount();
  }

  /**
   * The particle type at the index; its length is the size it emits at.
   */
  public final ParticleType getSegment(int index) {
    return getType(index);
  }

  public final void getPosition(int index, Vector3 dest) {
    writePosition(index, dest);
  }

  public final void removeTrack(int index) {
    kill(index);
  }

  public void disable() {
    setEnabled(false);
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
