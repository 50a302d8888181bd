/*
 * Actor group cell with public toggle fields: flagged always starts false, while active and stage
 * come from the constructor.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.c.l.effect.ShapeDef;

public class ToggleSprite extends ActorGroup {

  public boolean flagged = false;

  public boolean active;
  public int stage;

  public ToggleSprite(int r, int c, ShapeDef def, boolean active, int stg) {
    super(r, c, def);

    this.active = active;
    this.stage = stg;
  }
}
