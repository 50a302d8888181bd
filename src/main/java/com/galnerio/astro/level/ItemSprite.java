/*
 * Actor group for a grid cell, carrying a fixed multiplier and a mutable index and weight.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.c.l.effect.ShapeDef;

public class ItemSprite extends ActorGroup {
  public final int multiplier;
  public int index;
  public float weight;

  public ItemSprite(int r, int c, ShapeDef def, int mult, int i, float weight) {
    super(r, c, def);
    this.multiplier = mult;
    this.index = i;
    this.weight = weight;
  }

  public ItemSprite(int r, int c, int i, float weight, AstroLevel cs) {
    // Looks up the shape named by the grid value at row r, column c, and sets the multiplier to 1.
    this(r, c, cs.getShapes().findShape(cs.getGrid().valueNameOf(r, c)), 1,
        i, weight);
  }
}
