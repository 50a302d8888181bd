package com.galnerio.astro.level;

import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.c.l.effect.ShapeDef;

/**
 * The actor group a walker type is registered with. Its flags tell what the walker saves: 32768
 * for the pilot.
 */
public class ItemOwner extends ActorGroup {

  public ItemOwner(int r, int c, ShapeDef def) {
    super(r, c, def);
  }

  public final boolean hasFlag(int flag) {
    return hasAnyFlag2(flag);
  }
}
