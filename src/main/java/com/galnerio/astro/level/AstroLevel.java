package com.galnerio.astro.level;

import com.galnerio.fling.game.Level;
import com.galnerio.fling.game.SkyBackground;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.Component;
import com.nornetor.audio.cue.GateGroup;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.Sprite;
import com.nornetor.c.l.effect.TrackItem;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.property.PropertyMap;

/**
 * The astro game world: the fling level whose controllers are GameLevels over Sentinel cells, one
 * level set per CampaignWorld world name, each a grid of that world's columns by rows. It gives the
 * astro parts their sprites, nodes and groups.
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

  /**
   * MACHINE is type 20052; the attachment types 20006 (back) and 20101 (front) take the part names
   * the walkers build by index (legs, arms, wheels, EXHAUST).
   */
  @Override
  protected void initNames(NameDictionary dict) {
    super.initNames(dict);
    dict.defineAll(20046, ObjectNames.machineNames);
    dict.defineRange(20006, 0, ObjectNames.toolNames);
    dict.defineRange(20101, 0, ObjectNames.toolNames);
  }

  @Override
  protected int countLayerGroups() {
    return CampaignWorld.getWorldNameCount();
  }

  @Override
  protected int getRowCount(int row) {
    return CampaignWorld.columnsFor(row) * CampaignWorld.rowsFor(row);
  }

  /** The set is named after its world; its min and max counts are the grid's columns and rows. */
  @Override
  protected AmmoSpec createLayer(int row, BaseVehicle[] layers) {
    String name = CampaignWorld.getWorldName(row);
    return new AmmoSpec(row, name, new TextFormat(name), layers, CampaignWorld.columnsFor(row),
        CampaignWorld.rowsFor(row), null, null);
  }

  /** No foreground layers. */
  @Override
  protected GateGroup buildFrontBody(BaseVehicle ship) {
    return new GateGroup(new TrackItem[0]);
  }

  /** The sky background, its scenery picked by the level's world number. */
  @Override
  protected GateGroup buildBackBody(BaseVehicle ship) {
    return new SkyBackground(this, ship, LevelSetContainer.getLevelTable().rowOf(ship.getId()));
  }
}
