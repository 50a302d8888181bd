package com.galnerio.astro.level;

import com.galnerio.fling.game.Level;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.Component;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.property.PropertyMap;

/**
 * The astro game world: the fling level whose controllers are GameLevels over Sentinel cells. It
 * gives the astro parts their sprites, nodes and groups.
 */
public class AstroLevel extends Level {

  /**
   * Values the levels read; planeKey is the scale every GameLevel takes.
   */
  public static class Settings {
    public int planeKey = 1;
  }

  private final Settings settings = new Settings();

  public AstroLevel(GameEngine engine) {
    super(engine);
  }

  public final Settings getSettings() {
    return settings;
  }

  public final LevelSet2[] getLevelSets() {
    return getLevels();
  }

  public final ShapeManager getShapes() {
    return getShapeManager();
  }

  /** Value names by type (row) and index (column); they name the shapes of the parts. */
  public final NameDictionary getGrid() {
    return getNames();
  }

  public final SceneNode createNode(int type, int subType) {
    return createEntity(type, subType);
  }

  /** A plain node laid out at row and column. */
  public final SceneNode createGroup(int row, int column, boolean expandable) {
    return createLayer(row, column, expandable);
  }

  public final StyledSprite createSprite(ShapeDef shape, Sprite frame) {
    return createColored(shape, frame);
  }

  public final StyledSprite createDefaultSprite(ShapeDef shape) {
    return createSpriteFor(shape);
  }

  /** The component registered for exhaust entities (type 20012, any index). */
  public final Component createPanel() {
    return getSprite(20012, -2);
  }

  /** An exhaust particle effect of the given size; it is bound to its emitter by the caller. */
  public Particle buildHudPanel(float size) {
    Particle p = new Particle();
    p.setRange(size, 0, 0);
    return p;
  }

  @Override
  protected AbstractBuilding createController(BaseVehicle layer, String name, PropertyMap map) {
    return new GameLevel(this, (Sentinel) layer, name, map);
  }

  @Override
  protected BaseVehicle createCellLayer(int id, ValueFormat format, int level, int[] scores, PairSet set,
                                        ObjectArray names) {
    return new Sentinel(id, format, level, set, names);
  }
}
