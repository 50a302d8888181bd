/*
 * Level action that GameLevel creates for each level. setupRules adds three rules after the
 * defaults, and the two getters pick the hero kind and the surface name from the host's current
 * level set.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.DefaultScene;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.game.core.StructLevel;

public class WaveSpawner extends DefaultScene {
  public WaveSpawner(AudioMixer host, GameLevel level) {
    super(host, level);
  }

  @Override
  protected void setupRules() {
    super.setupRules();
    addRule(2, 22, new PairSet(new int[]{20018, 0, 20021, 2, 20022, 1, 20022, 0, 20022, 2, 20020, -2,
        1953378354, 20024, 0, 1953378361, 20029, 0, 1953378610, 20019, 0, 1953378353, 20025, 0,
        1953378608}), "Hero_Random_0", 3);
    addRule(2, 23, new PairSet(new int[]{20021, 1, 20023, 0, 20028, 0}), "Hero_Random_1_0", 1);
    addRule(2, 24, new PairSet(new int[]{20029, -2}),
        "Hero_Random_2", 2);
  }

  @Override
  protected String getHeroKind() {
    StructLevel ks = getHost().getLevelSet();
    AmmoSpec inv = (AmmoSpec) ks.getContent();
    int max = inv.getMinCount();
    // With a min count of 5, tag 9 gives 9 % 5 = 4 = max - 1, so "Boss", while tag 7 gives
    // "Basic".
    return (ks.tagCode() % max == max - 1) ? "Boss" : "Basic";
  }

  @Override
  protected String getSurfaceName() {
    // Keeps what follows the first dash: "Rock-Blue" gives "Blue" and "a-b-c" gives "b-c"; a null
    // value or one with no dash gives "Green".
    final String TOKEN = "-";
    String surface = ((BaseVehicle) getHost().getLevelSet()).getProperties().getString("groundSurfaceShapeQualifierDefault");
    if( surface != null ) {
      int i = surface.indexOf(TOKEN);
      if( i != -1 ) {
        return surface.substring(i + TOKEN.length());
      }
    }
    return "Green";
  }

}
