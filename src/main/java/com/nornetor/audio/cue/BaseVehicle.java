package com.nornetor.audio.cue;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.ViewMetrics;
import com.nornetor.c.l.parse.SerializableElement;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;

import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.PropertyNames;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.game.core.LevelCell;
import com.nornetor.game.core.GameResults;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.scene.entity.Transform;
import com.nornetor.scene.shape.Identifiable;
import com.nornetor.scene.shape.ShapeNames;
import com.nornetor.tag.TagSearch;
import com.nornetor.c.l.c.c.xml.FpLevelXml;

/**
 * Base level type for a vehicle.
 * Holds the vehicle's properties (ground shape qualifiers, ammo counts and bonus ranges),
 * its default ammo types and shape names, and builds and saves the vehicle's bodies.
 */
public abstract class BaseVehicle extends ThresholdLevel {

	/**
	 * Copied with copyFrom in the copy constructor. A snapshot passes it to new PropertyMap rather
	 * than sharing this map.
	 */
	private final PropertyMap properties = new PropertyMap(12); //auxiliary game properties


	private PairSet ammoTypes;
	private String[] shapeNames;
	private ShapeManager stores;


	/**
	 * The ground defaults come from the first palette, texture and model names. The bonus ranges
	 * and ammoNumTypes start at 0. A null shapeNameList leaves shapeNames null.
	 */
	public BaseVehicle(int index, ValueFormat name, int tag, int[] linkedLevelTags, PairSet defaultAmmoTypes, ObjectArray shapeNameList) {
		super(index, name, tag, linkedLevelTags);
		
		setLaunchSequence(defaultAmmoTypes);
		if(shapeNameList != null) {
			setShapeNames(shapeNameList);
		}

		final PropertyMap props = getProperties();
		props.putValue("groundShapeQualifierDefault", GameWorldScreen.getPaletteNames()[0]);
		props.putValue("groundSurfaceShapeQualifierDefault", GameWorldScreen.getTextureNames()[0]);
		props.putValue("hillShapeQualifier", GameWorldScreen.getModelNames()[0]);
		setAmmoBonus(0, 0, 0, 0);
		props.putInt("ammoNumTypes", 0);
	}
	/**
	 * ammoTypes and shapeNames are the same objects as the other vehicle's, so changes to them
	 * show in both. properties stays this vehicle's own map.
	 */
	public BaseVehicle(BaseVehicle other) {
		super(other);
		ammoTypes = other.ammoTypes;
		shapeNames = other.shapeNames;
		stores = other.stores;
		properties.copyFrom(other.properties);
	}


	/**
	 * Collects from the secondary part first, then the building itself. Only nodes with flag
	 * 131072 are kept.
	 */
	private static ObjectArray collectShapes(AbstractBuilding building) {
		final ObjectArray finds = new ObjectArray(16);
		TagSearch.collectPresent(building.getSecondaryPart().getChildList(), finds);
		TagSearch.collectPresent(building.getChildList(), finds);
		// Walks backwards so removeAt does not shift entries that have not been checked yet.
		for(int k = finds.size() - 1; k >= 0; k -= 1) {
			final SceneNode n = (SceneNode) finds.get(k);
			if(!n.hasFlag(131072))
				finds.removeAt(k);
		}
		return finds;
	}

	/**
	 * Creates a <code>Track</code> whose height is 3/4 of its width.
	 * @param width width of the rectangle
	 */
	protected static Track createGroundShape(float width) {
		// The height is width*0.75 and bottomMargin is 20% of it. With width = 4: height = 3 and bottomMargin = 0.6, so the
		// rectangle runs from (-2, -0.6) to (2, 2.88) and the third Track argument is 0.68.
		final float height = width/1.3333334f, bottomMargin = height*.2f;
		final Rectangle bounds = new Rectangle(-width/2, 0 - bottomMargin, width/2, 0 + (height - bottomMargin)*1.2f);
		final Track t = new Track(bounds, width, width*.17f);
		t.setHeightOffset(0);
		t.setStartY(bounds.lerpY(.42f));
		// Fraction .42 of the span from 0 to height - bottomMargin, which is 2.4 when width = 4.
		t.setSpeedCap(MathUtil.lerp(0, height - bottomMargin, .42f));
		return t;
	}

	/**
	 * Builds the base body box of the building and its ground bodies, adding the level's shapes when given.
	 * @param building building
	 * @param levelXml level data with the shapes, or null
	 * @return the base body box
	 */
	public Box3 addGroundSensors(AbstractBuilding building, FpLevelXml levelXml) {
		final Box3 baseBox = createBaseBody(building);
		// Level shapes are added only when level data is given. The ground body and fill are
		// handled either way.
		if(levelXml != null) {
			final ObjectArray shapeNodes = collectShapes(building);
			final int shapeCount = shapeNodes.size();
			for(int i = 0; i < shapeCount; i += 1) {
				addShapesFor(levelXml, building, ((SceneNode) shapeNodes.get(i)).getTag());
			}
		}
		// Looks for an existing ground body of type 20009/2. If there is none, new ground bodies
		// are created; otherwise the existing ones are updated.
		final PairSet groundBodyTypes = new PairSet(new int[]{20009, 2});
		final ObjectArray groundBodies = new ObjectArray(1, 4);
		if(building.findNodes(5, groundBodyTypes, groundBodies) == 0) {
			attachGroundSensors(building, baseBox);
		}
		else {
			updateGroundSurfaces(building, baseBox, groundBodies);
		}

		// A fill entity is added only when the building has no launchers. It is placed 15% along
		// the box in x, at the track top.
		if(building.queryLaunchers(new ObjectArray(1, 4)) == 0) {
			final Track track = (Track) building.getMetrics();
			setFillLevels(building, baseBox.lerpX(.15f), track.getTop());
		}
		return baseBox;
	}
	protected Box3 createBaseBody(AbstractBuilding building) {
		final Box3 box = new Box3();
		final Rectangle rectangle = building.getRectangle();
		final ViewMetrics metrics = building.getMetrics();
		// The box takes x and y from the building rectangle. Its z runs from toInvertedY of the
		// full width to 0.
		final float minZ = metrics.toInvertedY(metrics.getFullWidth());
		box.set(rectangle.minX, rectangle.minY, minZ, rectangle.maxX, rectangle.maxY, 0);
		return box;
	}
	/**
	 * Creates the ground body (type 20009/2) and the ground surface (type 20012/0)
	 * from the ground shapes named in the properties, and connects them to the building.
	 * @param building building
	 * @param box box giving the horizontal extent of both bodies
	 */
	protected void attachGroundSensors(AbstractBuilding building, Box3 box) {
		// Assumes the building's metrics are a Track; any other type fails this cast.
		final Track track = (Track) building.getMetrics();
		final float top = track.getTop();
		final ShapeManager shapeManager = building.getLevel().getShapeManager();
		final PropertyMap props = getProperties();
		final String groundShapeName = ShapeNames.addVariant("Box", props.getString("groundShapeQualifierDefault")),
					surfaceShapeName = ShapeNames.addVariant("GNDSURF_0", props.getString("groundSurfaceShapeQualifierDefault"));
		final ShapeDef groundShape = shapeManager.getShape(groundShapeName), surfaceShape = shapeManager.getShape(surfaceShapeName);
		final Rectangle groundRect = new Rectangle(), surfaceRect = new Rectangle();
		// The ground body spans from the track top down by getBottom(). The surface spans down by
		// its own shape height. Both use the box's x extent.
		groundRect.set(box.minX, top - track.getBottom(), box.maxX, top);
		surfaceRect.set(box.minX, top - surfaceShape.getBounds().getSize().getHeight(), box.maxX, top);
		final DisplayParams groundParams = new DisplayParams(groundShape, null, groundRect, null), surfaceParams = new DisplayParams(surfaceShape, null, surfaceRect, null);
		final Actor groundBody = (Actor) building.getLevel().createItem(20009, 2, groundParams);
		final Entity groundSurface = (Entity) building.getLevel().createItem(20012, 0, surfaceParams);
		// Flag 65536 is what extractShapeData saves as editable.
		groundBody.setFlags(65536);
		groundSurface.setFlags(65536);
		// The body goes to the primary part and the surface to child slot 6.
		building.connectBodies(building.getPrimaryPart(), groundBody);
		building.connectBodies(building.getChildSlot(6), groundSurface);
	}
	//updates the existing ground body and the GNDSURF_0 surfaces of the same width
	private void updateGroundSurfaces(AbstractBuilding building, Box3 box, ObjectArray groundBodies) {
		// Only the first ground body found is updated, and its paint is reset to identity.
		SceneNode groundBody = (SceneNode) groundBodies.first();
		groundBody.setFlags(65536);
		groundBody.ensurePaint().resetIdentity();

		final PairSet surfaceTypes = new PairSet(new int[]{20012, 0});
		final ObjectArray surfaces = new ObjectArray(1, 4);
		final int surfaceCount = building.findNodes(6, surfaceTypes, surfaces);
		for(int i = 0; i < surfaceCount; i += 1) {
			final Entity surface = (Entity) surfaces.get(i);
			// Surfaces match only on base name GNDSURF_0 and an exactly equal float width.
			if("GNDSURF_0".equals(surface.getShape().getBaseName()) && (surface.getBox().getWidth() == box.getWidth())) {
				surface.setFlags(65536);
				surface.ensurePaint().setAxis(0, 0);
			}
		}
	}
	/**
	 * Creates a fill entity at the given position and connects it to the primary part.
	 */
	protected void setFillLevels(AbstractBuilding building, float x, float y) {
		final GuidedLauncher fillEntity = (GuidedLauncher) building.getWorld().create(20015);
		fillEntity.ensurePaint().setTranslationXYZ(x, y, building.getBaseAngle());
		building.connectBodies(building.getPrimaryPart(), fillEntity);
	}

	/**
	 * Nothing is added when the level has no entity with this tag or the entity has no children.
	 */
	protected void addShapesFor(FpLevelXml levelXml, AbstractBuilding building, String tag) {
		final SceneEntity entity = levelXml.getEntityByName(tag);
		if(entity != null) {
			final int childCount = entity.getChildCount();
			if(childCount > 0) {
				final SceneNode parent = NodeUtils.findChildByName(building, tag);
				for(int i = 0; i < childCount; i += 1) {
					addShape(building, parent, entity.getChild(i));
				}
			}
		}
	}
	protected void addShape(AbstractBuilding building, SceneNode parent, SceneEntity entry) {
		com.nornetor.c.q.matrix.Transform paint = null;
		final GameWorldScreen screen = (GameWorldScreen) building.getScreen();
		final NameDictionary dictionary = screen.getDictionary();
		// The subType id is looked up within its type.
		final int type = dictionary.idOf(entry.type);
		final int subType = dictionary.idOf(type, entry.subType);
		String bodyTypeName = entry.getAttribute("physicsBodyType");

		String shapeId = entry.getShapeId();
		ShapeDef shape = null;
		// The shape stays null without a shape id, and then no material is resolved.
		if(shapeId != null) shape = screen.getShapeManager().getShape(shapeId);

		final Transform transform = entry.getTransform();
		// The scale is fixed at 1, so scaleShape and applyShapeTransform leave sizes unchanged.
		final float scale = 1f;
		final Rectangle bounds = scaleShape(entry.getBoundingBox(), scale);

		String material = entry.getAttribute("material");
		if(material == null && shape != null) {
			material = screen.resolveMaterial(shape, null);
		}
		// paint stays null when the entry has no transform.
		if(transform != null) {
			paint = VectorFactory.create(screen.getMaxLevel());
			applyShapeTransform(paint, transform, scale);
		}
		final DisplayParams params = new DisplayParams(shape, material, bounds, paint);
		// Reads back the physicsBodyType that extractShapeData writes only when it differs from
		// the sprite's.
		if(bodyTypeName != null) params.zOrder = PropertyNames.bodyTypeIndex(bodyTypeName);

		params.applyEntity(entry);
		final SceneNode node = screen.createItem(type, subType, params);
		if(entry.stringId != null) {
			node.setName(entry.stringId);
		}
		// Sets or clears the editable flag 65536 to match the entry.
		node.setFlag(65536, entry.isEditable());
		building.connectBodies(parent, node);
	}
	protected void applyShapeTransform(com.nornetor.c.q.matrix.Transform paint, Transform transform, float scale) {
		transform.writeTo(paint);
		// Scales only when the factor differs from 1.
		if(scale != 1) {
			paint.scaleBy(0, scale, scale, scale);
		}
	}


	/**
	 * Builds the serializable entries for the given nodes that carry flag 131072.
	 * @param screen level screen
	 * @param nodes nodes to convert
	 * @return the entries, or null if there are none
	 */
	protected SceneEntity[] extractShapeData(GameWorldScreen screen, ObjectArray nodes) {
		final NameDictionary dictionary = screen.getDictionary();
		final int nodeCount = nodes.size();
		// Null nodes and nodes without flag 131072 add no entry.
		final ObjectArray entries = new ObjectArray(nodeCount);
		for(int i = 0; i < nodeCount; i += 1) {
			final SceneNode node = (SceneNode) nodes.get(i);
			if(node != null) {
				SceneEntity entry = null;
				final int type = node.getRow(), subType = node.getColumn();
				if(node.hasFlag(131072)) {
					// Works on a copy so the node's own paint is left untouched.
					final com.nornetor.c.q.matrix.Transform paint = (com.nornetor.c.q.matrix.Transform) node.getPaint().copy();
					final float scale = 1;
					if(scale != 1) {
						paint.scaleBy(1, scale, scale, scale);
					}
					Box3 box = null;
					final Transform transform = Transform.fromReader(paint);
					// The box is saved only when testFlags(2, 16384) holds; otherwise it stays
					// null.
					if(node.testFlags(2, 16384)) {
						box = node.getBox();
					}
					final String shapeId = (node instanceof Identifiable) ? ((Identifiable) node).getShapeId() : null;
					entry = new SceneEntity(dictionary, type, subType, node.getTag(), transform, box);
					if(shapeId != null) {
						entry.setAttribute("shapeID", shapeId);
					}
					final boolean editable = node.isFlagSet(65536);
					entry.setEditable(editable);
					final RigidBody physics = node.getEffects();
					// A body type of -1, or one equal to the sprite's, is not written, so loading
					// falls back to the sprite default.
					if(physics != null) { //only store the body type when it differs from the sprite's
						final Component f = screen.getSprite(type, subType);
						final int bodyType = physics.getConfig().bodyType;
						if(bodyType != -1 && bodyType != f.bodyType) {
							entry.setAttribute("physicsBodyType", PropertyNames.bodyTypeName(bodyType));
						}
					}
					node.storeProperties(entry);
				}
				if(entry != null)
					entries.add(entry);
			}
		}
		final int entryCount = entries.size();
		SceneEntity[] result;
		// Returns null rather than an empty array; createSnapshot relies on this to skip empty
		// groups.
		if(entryCount == 0) result = null;
		else {
			result = new SceneEntity[entryCount]; 
			entries.copyTo(result);
		}
		return result;
	}
	private Rectangle scaleShape(Box3 box, float scale) {
		Rectangle result;
		if(box == null) result = null;
		else {
			result = new Rectangle();
			// Float.MAX_VALUE marks an unset bound and is kept as is, so scaling never alters it.
			result.minX = (box.minX == Float.MAX_VALUE) ? Float.MAX_VALUE : box.minX*scale;
			result.minY = (box.minY == Float.MAX_VALUE) ? Float.MAX_VALUE : box.minY*scale;
			result.maxX = (box.maxX == Float.MAX_VALUE) ? Float.MAX_VALUE : box.maxX*scale;
			result.maxY = (box.maxY == Float.MAX_VALUE) ? Float.MAX_VALUE : box.maxY*scale;
		}
		return result;
	}


	/**
	 * Stores the number of ammo types of the building's launcher.
	 */
	protected void storeAmmoTypes(PropertyMap props, AbstractBuilding building) {
		final PairSet ammoList = (PairSet) building.getLauncher().getAmmoList().copy();
		props.putInt("ammoNumTypes", ammoList.size());
		ammoList.clear();
	}
	protected SerializableElement createSnapshot(AbstractBuilding building) {
		final GameWorldScreen screen = building.getLevel();
		final NameDictionary dictionary = screen.getDictionary();
		final ObjectArray shapeNodes = collectShapes(building);
		final int shapeCount = shapeNodes.size();
		final ObjectArray groupEntries = new ObjectArray(shapeCount);
		for(int i = 0; i < shapeCount; i += 1) {
			final SceneNode shapeNode = (SceneNode) shapeNodes.get(i);
			final int childCount = shapeNode.getChildCount();
			if(childCount > 0) {
				final SceneEntity[] childEntries = extractShapeData(screen, shapeNode.getChildList());
				if(childEntries != null) {
					// The group entry has no transform or box and only holds the children's
					// entries.
					final SceneEntity groupEntry = new SceneEntity(dictionary, shapeNode.getRow(), shapeNode.getColumn(), shapeNode.getTag(), null, null);
					groupEntry.addChildren(childEntries);
					groupEntries.add(groupEntry);
				}
			}
		}
		final PropertyMap savedProperties = new PropertyMap(properties);
		return (FpLevelXml) screen.saveLevel(getLevelType(), getThresholds(), groupEntries, savedProperties);
	}
	protected void saveState(AbstractBuilding building) {
		// Must run before createSnapshot so the saved properties include ammoNumTypes.
		storeAmmoTypes(properties, building);
		final GameWorldScreen screen = building.getLevel();
		final FpLevelXml snapshot = (FpLevelXml) createSnapshot(building);
		screen.storeLevel(screen.resolveTag(tagCode(), true), snapshot);
	}


	/**
	 * Sets or updates the ranges of the ammo remaining bonus.
	 * @param minNum lower bound of the bonus count
	 * @param maxNum upper bound of the bonus count
	 * @param minValue lower bound of the bonus value
	 * @param maxValue upper bound of the bonus value
	 */
	public void setAmmoBonus(int minNum, int maxNum, float minValue, float maxValue) {
		// The order of the min and max values is not checked.
		final PropertyMap props = getProperties();
		props.putInt("ammoRemainingBonusNumMin", minNum);
		props.putInt("ammoRemainingBonusNumMax", maxNum);
		props.putFloat("ammoRemainingBonusValueMin", minValue);
		props.putFloat("ammoRemainingBonusValueMax", maxValue);
	}

	
	/**
	 * Stores the default ammo types of this vehicle.
	 */
	void setLaunchSequence(PairSet defaultAmmoTypes) {
		ammoTypes = defaultAmmoTypes;
	}
	@Override
	public void updateDisplay(PairSet entries, int difficulty) {
		super.updateDisplay(entries, difficulty);
		if(ammoTypes != null) {
			entries.addAllMissing(ammoTypes);
		}
	}

	final void setShapeNames(ObjectArray shapes) {
		if(shapes == null) shapeNames = null;
		else {
			final String[] a = new String[shapes.size()];
			shapes.copyTo(a);
			shapeNames = a;
		}
	}
	/**
	 * Returns the internal array, so a caller's changes affect this vehicle.
	 */
	public final String[] getShapeNames() { return shapeNames; }


	/**
	 * Gets the properties of this vehicle.
	 */
	public final PropertyMap getProperties() { return properties; }


	/**
	 * Overrides <code>ThresholdLevel</code> for components with max life:
	 * eligible when no launches are recorded, or, when <code>last</code> is set and the cell has flag 2,
	 * when launches are recorded but no completed action.
	 */
	@Override
	protected boolean isEligible(LevelCell display, PropertyMap results, boolean last) {
		// Cells that are not Components with max life are never eligible here. Flag 4 picks the
		// per-cell launch key instead of the level key.
		if(display instanceof Component && ((Component) display).hasMaxLife()) {
			final int numLaunches = results.getIntOrDefault((display.hasFlag(4)) ? GameResults.keyFor("NUM_LAUNCHES", display) : GameResults.keyForLevel("NUM_LAUNCHES", display), 0);
			if(numLaunches == 0) return true;
			
			if(last && display.hasFlag(2)) {
				if(results.getIntOrDefault(GameResults.keyForLevel(LaunchStatsTracker.STAT_numLaunchesKey, display), 0) > 0
				&& results.getIntOrDefault(GameResults.keyForLevel(LaunchStatsTracker.STAT_actionCompletedKey, display), 0) == 0)
					return true;
			}
		}
		return false;
	}

	// Names the building, the screen and the level views use.

	/** Builds the building's base box and ground bodies, with the level's shapes when given. */
	public final Box3 buildLayout(AbstractBuilding building, FpLevelXml data) {
		return addGroundSensors(building, data);
	}

	/** The level tag, the index into the level table. */
	public final int getId() { return tagCode(); }

	public final int getTypeId() { return tagCode(); }

	/** The game world subtype this level is played in. */
	public final int getLevelType() { return getLevelIndex(); }

	/**
	 * Names of the shape stores this level loads. A level with no shape names (a slot with no level
	 * file) loads every store of its world.
	 */
	public final String[] getKeys() { return shapeNames != null ? shapeNames : stores.getStoreNames(); }

	/** The world's shape stores, for a level with no shape names. */
	final void setStores(ShapeManager stores) { this.stores = stores; }

	/** The level set this level belongs to. */
	public final LevelSet2 getSpec() { return getLevelSet(); }

	/** One slot per grade. */
	public final int getSlotCount() { return getGradeCount(); }

	/** The best grade reached, -1 when none. */
	public final int getLastFilled() { return getBestGrade(); }

	/** A level not yet opened. */
	public final boolean isSealed() { return !isCompleted(); }

	/** The grade a number of hits earns: the index of the threshold it reaches. */
	public final int getGradeFor(int hits) { return getThresholdIndex(hits); }

	/** The level's display pairs (type, id) for the difficulty. */
	public final PairSet getLocations(int difficulty) { return getPairs(difficulty); }

	public abstract ViewMetrics createMetrics();
}
