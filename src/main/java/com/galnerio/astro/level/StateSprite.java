/*
 * Actor group cell with public mutable state: a phase, a slot, lock and visibility flags, and an
 * (x, y, z) triple set together by setState. DeathStatsTracker leaves components owned by a
 * StateSprite out of its object death count.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.c.l.effect.ShapeDef;

public class StateSprite extends ActorGroup {
  public int phase;
  /**
   * Starts at -1 until setState runs; stateY and stateZ start at 0.
   */
  public int stateX = -1;
  public int stateY;
  public int stateZ;
  public int slot;

  public boolean locked;
  public boolean visible;

  public StateSprite(int r, int c, ShapeDef def, int slot, boolean locked, boolean visible) {
    super(r, c, def);
    this.slot = slot;
    this.locked = locked;
    this.visible = visible;
  }

  public void setState(int x, int y, int z) {
    stateX = x;
    stateY = y;
    stateZ = z;
  }
}
