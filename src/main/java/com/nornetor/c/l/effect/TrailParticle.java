/*
 * Fills in the path between a particle's successive positions: each applyPosition call spawns
 * points every speed units along the segment from the last position and carries the leftover
 * distance in spacing to the next call. Float.MAX_VALUE in spacing marks a first call, which only
 * records the position.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;

public class TrailParticle extends Particle {
  private static final Vector3 scratch2 = new Vector3();

  private float speed = 5.0F;
  private float spacing = Float.MAX_VALUE;
  private Vector3 lastPos = new Vector3();

  public TrailParticle() {
  }

  public TrailParticle(TrailParticle s) {
    super(s);
    this.speed = s.speed;
    this.spacing = s.spacing;
    this.lastPos.set(s.lastPos);
  }

  @Override
  public Object copy() {
    return new TrailParticle(this);
  }

  public void setStep(float step) {
    speed = step;
    spacing = Float.MAX_VALUE;
  }

  @Override
  protected void applyPosition(int type, Transform out) {
    out.getTranslation(scratch2);
    if (spacing == Float.MAX_VALUE) {
      spacing = speed;
    } else {
      float xd = scratch2.x - lastPos.x;
      float yd = scratch2.y - lastPos.y;
      float len = Vector2.length(xd, yd);

      // Example: speed 5, spacing 2 and a move of 12 spawn points at 2 and 7; 12 stops the loop
      // and spacing becomes 0.
      float xx = spacing;
      while (xx < len) {
        float mag = xx / len;
        spawn(lastPos.x + (mag * xd), lastPos.y + (mag * yd), scratch2.z, getGapLimit());
        xx += speed;
      }
      spacing = xx - len;
    }
    lastPos.set(scratch2);
  }

  protected float getGapLimit() {
    return Float.MAX_VALUE;
  }
}
