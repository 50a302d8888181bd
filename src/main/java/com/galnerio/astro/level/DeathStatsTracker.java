/*
 * Adds per-game death counts for three kinds of cell to the launch stats. updateKeyedValue adds
 * each update's multiplier to one counter chosen by the cell's tag code, recordGame then pushes
 * the three totals under NUM_DEAD keys, and flush zeroes them. The totals keep growing across
 * updates until flush resets them.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.Component;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.LevelCell;
import com.nornetor.game.core.LevelStats;
import com.nornetor.game.core.Modifier;
import com.nornetor.game.core.ModifierListener;
import com.nornetor.property.PropertyMap;

public class DeathStatsTracker extends LaunchStatsTracker {
  /**
   * Running sums of the mult values since the last flush, so a negative mult lowers them.
   */
  private int deadAstro;
  private int deadMachine;
  private int deadObject;

  public DeathStatsTracker(PropertyMap properties) {
    super(properties);
  }

  @Override
  public void flush() {
    super.flush();
    deadAstro = 0;
    deadMachine = 0;
    deadObject = 0;
  }

  @Override
  public void recordGame(GameLevel cur, LevelStats best, LevelStats last, Modifier[] achievements, ModifierListener[] listeners) {
    super.recordGame(cur, best, last, achievements, listeners);
    // These keys must match the ones CampaignWorld builds with buildKey, or the death achievements
    // never see these totals.
    updateValue(buildKey("NUM_DEAD", "ASTRO"), deadAstro, -1, achievements, listeners);
    updateValue(buildKey("NUM_DEAD", "MACHINE"), deadMachine, -1, achievements, listeners);
    updateValue(buildKey("NUM_DEAD", "OBJECT"), deadObject, -1, achievements, listeners);
  }

  @Override
  protected void updateKeyedValue(LevelCell cell, String key, int mult, Modifier[] achievements, ModifierListener[] listeners) {
    super.updateKeyedValue(cell, key, mult, achievements, listeners);
    // Any tag other than ASTRO and MACHINE falls to the object count.
    switch( cell.tagCode() ) {
      case AstroLevel.ASTRO:
        deadAstro += mult;
        break;
      case AstroLevel.MACHINE:
        deadMachine += mult;
        break;
      default:
        // Parts owned by a StateSprite are not counted as objects.
        int counted = 1;
        // A cell that is not a Component is always counted.
        if( cell instanceof Component ) {
          Component c = (Component) cell;
          if( c.getOwner() instanceof StateSprite ) counted = 0;
        }
        if( counted == 1 ) deadObject += mult;
    }
  }
}
