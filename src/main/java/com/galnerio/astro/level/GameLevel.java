package com.galnerio.astro.level;

import com.galnerio.fling.game.PlayLevel;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.l.c.c.xml.FpLevelXml;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.ComposedTransform;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.game.core.LevelSetAction;
import com.nornetor.property.PropertyMap;

public class GameLevel extends PlayLevel {

  public GameLevel(AstroLevel game, Sentinel def, String name, PropertyMap props) {
    // Each level gets its own DeathStatsTracker over the given props.
    super(game, def.getLevelType(), def, name, new DeathStatsTracker(props));
    this.addFlags(268435456);
    this.addFlags(134217728);
    // planeKey is multiplied by 1.0f so the scale is a float. The paint it scales is made here, of
    // the kind the world gives its nodes, since the world's set-up runs after construction.
    setPaint(VectorFactory.create(ComposedTransform.getStaticKind()));
    ensurePaint().setUniformScale(game.getSettings().planeKey * 1.0f);
  }

  @Override
  protected Box3 initLayout(FpLevelXml data) {
    Box3 b = super.initLayout(data);
    // applyBounds runs after the base builds the bounds. The base result is returned unchanged.
    updateBounds();
    return b;
  }

  @Override
  protected LevelSetAction createAction(AudioMixer host) {
    return new WaveSpawner(host, this);
  }

  @Override
  public int getScoreSlots() {
    return 2;
  }

  @Override
  protected void onScoresUpdated(int[] buf) {
    super.onScoresUpdated(buf);
    Launcher launch = getLauncher();
    if( launch != null ) {
      // Overwrites slot 1 with total ammo only when a launcher exists. Otherwise the base value
      // stays.
      buf[1] = launch.totalAmmoSize();
    }
  }

}
