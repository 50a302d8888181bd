package com.galnerio.astro.level;

import com.galnerio.fling.FlingBase;
import com.galnerio.fling.game.Level;
import com.galnerio.fling.game.SkyBackground;
import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.audio.cue.AmmoSpec;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.Component;
import com.nornetor.audio.cue.GateGroup;
import com.nornetor.audio.cue.PlainSprite;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.l.effect.DisplayParams;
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
import com.nornetor.resource.ResourceBank;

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

  /**
   * Object types of this world (ObjectTypeNames and ObjectNames): the astros, the walkers (20046)
   * with their bodies (20047) and pilots (20048), the signs (20049), the helmets (20050), the
   * indicator lights (20051) and the machines (20052).
   */
  static final int ASTRO = 20030, WALKER = 20046, BODY = 20047, PILOT = 20048, SIGN = 20049,
      HELMET = 20050, INDICATOR = 20051, MACHINE = 20052;

  /** The ammo types the launcher and the wave rules use. */
  private static final int[] ammoTypes = {20018, 20019, 20020, 20021, 20022, 20023, 20024, 20025,
      20028, 20029};

  static {
    // Qualifiers the levels read (ground, surface, hills, number font, sky) and the art is named
    // by.
    setTables(new String[] {"Grass"}, new String[] {"Soil"}, new String[] {"Green"},
        new String[] {FlingBase.getNumberLabel(0)}, new String[] {"Day"});
  }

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
    Sentinel cell = new Sentinel(id, format, level, set, names);
    // The level's score grades are its grade thresholds.
    cell.setThresholds(scores);
    return cell;
  }

  /**
   * MACHINE is type 20052; the attachment types 20006 (back) and 20101 (front) take the part names
   * the walkers build by index (legs, arms, wheels, EXHAUST).
   */
  @Override
  protected void initNames(NameDictionary dict) {
    super.initNames(dict);
    dict.defineAll(WALKER, ObjectNames.machineNames);
    dict.defineRange(20006, 0, ObjectNames.toolNames);
    dict.defineRange(20101, 0, ObjectNames.toolNames);
    dict.defineRange(20011, 0, ObjectNames.boulderNames);
    dict.defineRange(20026, 0, ObjectNames.bouncerNames);
    dict.defineRange(20027, 0, ObjectNames.explosiveNames);
    dict.defineRange(ASTRO, 0, ObjectNames.colorNames);
    dict.defineRange(MACHINE, 0, ObjectNames.colorNames);
  }

  /** Queues the object shapes and the sky, cloud and hill layers of every world. */
  @Override
  protected void prepareShapes(ResourceBank bank, ShapeManager shapes) {
    super.prepareShapes(bank, shapes);
    queueSprite(bank, "Game/Objects", null, 1f, 1, 0);
    SkyBackground.addBackgroundLayers(this, bank, 1f, CampaignWorld.getWorldCount() - 1);
  }

  /**
   * Registers the astro parts by their dictionary names. The counts of eyes, attachments and
   * antenna lights come from the shapes named after each part (NAME_EYE_0, NAME_ATTACH_0,
   * NAME_ANTENNA_FRONT_0, ...), the mouth, lids and damage sprite from NAME_MOUTH, NAME_EYELID and
   * NAME_DAMAGE.
   */
  @Override
  protected void registerDefaults() {
    super.registerDefaults();
    for (int i = 0; i < ObjectNames.toolNames.length; i++) {
      addSpriteAt(20006, i, 0, 0, 196608);
      addSpriteAt(20101, i, 0, 0, 196608);
    }
    for (int i = 0; i < ObjectNames.boulderNames.length; i++) addSpriteAt(20011, i, 0, 0, 196608);
    for (int i = 0; i < ObjectNames.bouncerNames.length; i++) addSpriteAt(20026, i, 0, 0, 196608);
    for (int i = 0; i < ObjectNames.explosiveNames.length; i++) addSpriteAt(20027, i, 0, 0, 196608);
    for (int i = 0; i < ammoTypes.length; i++) {
      int type = ammoTypes[i];
      addAmmoSprite(type, -2, 589505315, 0, 0, Float.MAX_VALUE,
          new ActorGroup(type, -2, shape(getNames().nameOf(type))), null);
    }
    attachSprite(new DeadlySprite(ASTRO, -2, 0, 0, 196608), "STANDARD",
        faceConfig(ASTRO, -2, shape(getNames().nameOf(ASTRO))), null);
    for (int i = 0; i < ObjectNames.helmetNames.length; i++) {
      addSprite(HELMET, i, 589505315, 0, 0, 196608, "STANDARD",
          faceConfig(HELMET, i, shape(ObjectNames.helmetNames[i])), null);
    }
    for (int i = 0; i < ObjectNames.signNames.length; i++) {
      ShapeDef def = shape(ObjectNames.signNames[i]);
      addSprite(SIGN, i, 589505315, 0, 0, 196608, "STANDARD",
          new ItemSprite(SIGN, i, def, countShapes(def, "_ANTENNA_FRONT_"), 0, 0f), null);
    }
    for (int i = 0; i < ObjectNames.vehicleNames.length; i++) {
      ShapeDef body = shape(ObjectNames.vehicleNames[i] + "_BODY");
      addSprite(WALKER, i, 589505315, 0, 0, 196608, "METAL", new ItemOwner(WALKER, i, body), null);
      addSprite(BODY, i, 589505315, 0, 0, 0, "METAL", new ToggleSprite(BODY, i, body,
          body != null && shape(body.getName() + "_DAMAGE") != null, countShapes(body, "_ANTENNA_FRONT_")), null);
    }
    addSprite(PILOT, -2, 589505315, 0, 0, 0, "STANDARD", new ActorGroup(PILOT, -2, shape("PILOT")), null);
    addSprite(INDICATOR, -2, 589505315, 0, 0, 0, "STANDARD", new ActorGroup(INDICATOR, -2,
        new ShapeDef[] {shape("INDICATOR"), shape("INDICATOR_LIGHT")}), null);
    addSprite(MACHINE, -2, 589505315, 0, 0, 196608, "METAL", new ActorGroup(MACHINE, -2,
        new ShapeDef[] {shape("MACHINE"), shape("MACHINE_SLOT"), shape("MACHINE_ARM"), shape("MACHINE_LEG")}), null);
  }

  /**
   * Builds the astro objects: the part registered for the type and variant gives the shapes, the
   * variant of a walker picks its kind (CART, DREADNOUGHT, ENGINE, EXCAVATOR, DIGGER, ROCKET).
   */
  @Override
  protected Object createObject(int type, int variant, Object init) {
    Object result;
    switch (type) {
      case ASTRO:
      case HELMET: {
        Face face = new Face(this, type, variant, (StateSprite) getSprite(type, variant).getOwner());
        face.setMaterial(createMaterial(face));
        result = new PlainSprite(this, type, variant, (DisplayParams) init, face);
        break;
      }
      case SIGN: {
        Antenna antenna = new Antenna(this, type, variant, (ItemSprite) getSprite(type, variant).getOwner());
        result = new PlainSprite(this, type, variant, (DisplayParams) init, antenna);
        break;
      }
      case WALKER: {
        DisplayParams p = (DisplayParams) init;
        Gunner body = new Gunner(this, BODY, variant, (ToggleSprite) getSprite(BODY, variant).getOwner());
        body.setMaterial(createMaterial(body));
        switch (variant) {
          case 0: result = new Biped(this, type, variant, p, body, null); break;
          case 1: result = new Striker(this, type, variant, p, body); break;
          case 2: result = new Quadruped(this, type, variant, p, body); break;
          case 3: result = new Ragdoll(this, type, variant, p, body); break;
          case 4: result = new Hexapod(this, type, variant, p, body); break;
          case 6: result = new Lander(this, type, variant, p, body); break;
          default: result = new Walker(this, type, variant, p, body); break;
        }
        break;
      }
      case PILOT:
        result = new FrameSwitch(this, type, variant, part(type, variant, 0));
        break;
      case INDICATOR:
        result = new IndicatorNode(this, type, variant, part(type, variant, 0), part(type, variant, 1));
        break;
      case MACHINE: {
        // One sprite of each part serves every variant; MachineRig picks the variant's frames.
        MachineRig rig = new MachineRig(this, type, variant, part(type, variant, 0), part(type, variant, 1),
            part(type, variant, 2), (IndicatorNode) createNode(INDICATOR, variant), part(type, variant, 3),
            part(type, variant, 3));
        rig.setMaterial(createMaterial(rig));
        result = new MachineActor(this, type, variant, (DisplayParams) init, rig);
        break;
      }
      default:
        result = super.createObject(type, variant, init);
        break;
    }
    return result;
  }

  private ShapeDef shape(String name) {
    return getShapeManager().getShape(name);
  }

  /** The sprite of part i of the group registered for the type and variant. */
  private StyledSprite part(int type, int variant, int i) {
    return createSpriteFor(getSprite(type, variant).getOwner().getPart(i));
  }

  /** How many shapes are named after def with the suffix and 0, 1, 2, ... */
  private int countShapes(ShapeDef def, String suffix) {
    int n = 0;
    while (def != null && shape(def.getName() + suffix + n) != null) n++;
    return n;
  }

  private StateSprite faceConfig(int type, int index, ShapeDef def) {
    String name = def == null ? null : def.getName();
    StateSprite face = new StateSprite(type, index, def, countShapes(def, "_EYE_"),
        def != null && shape(name + "_EYELID") != null, def != null && shape(name + "_MOUTH") != null);
    face.phase = countShapes(def, "_ATTACH_");
    return face;
  }

  @Override
  protected int countLayerGroups() {
    return CampaignWorld.getWorldNameCount();
  }

  @Override
  protected int getRowCount(int row) {
    return CampaignWorld.columnsFor(row) * CampaignWorld.rowsFor(row);
  }

  /**
   * The set is named after its world; its min and max counts are the grid's columns and rows; its
   * header is the world's leaderboard, which a new best's level sum is posted to.
   */
  @Override
  protected AmmoSpec createLayer(int row, BaseVehicle[] layers) {
    String name = CampaignWorld.getWorldName(row);
    return new AmmoSpec(row, name, new TextFormat(name), layers, CampaignWorld.columnsFor(row),
        CampaignWorld.rowsFor(row), CampaignWorld.getLeaderboardId(row), null);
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
