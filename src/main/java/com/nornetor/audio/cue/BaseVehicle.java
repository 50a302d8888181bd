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
	 * and ammoNumTypes start at 0. A null B1 leaves shapeNames null.
	 */
	public BaseVehicle(int index, ValueFormat A1, int tag, int[] B, PairSet A, ObjectArray B1) {
		super(index, A1, tag, B);
		
		setLaunchSequence(A);
		if(B1 != null) {
			setShapeNames(B1);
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
	 * @param B width of the rectangle
	 */
	protected static Track createGroundShape(float B) {
		// A3 is the height (B*0.75) and A2 is 20% of it. With B = 4: A3 = 3 and A2 = 0.6, so the
		// rectangle runs from (-2, -0.6) to (2, 2.88) and the third Track argument is 0.68.
		final float A3 = B/1.3333334f, A2 = A3*.2f;
		final Rectangle A = new Rectangle(-B/2, 0 - A2, B/2, 0 + (A3 - A2)*1.2f);
		final Track t = new Track(A, B, B*.17f);
		t.setHeightOffset(0);
		t.setStartY(A.lerpY(.42f));
		// Fraction .42 of the span from 0 to A3 - A2, which is 2.4 when B = 4.
		t.setSpeedCap(MathUtil.lerp(0, A3 - A2, .42f));
		return t;
	}

	/**
	 * Builds the base body box of the building and its ground bodies, adding the level's shapes when given.
	 * @param A building
	 * @param B level data with the shapes, or null
	 * @return the base body box
	 */
	public Box3 addGroundSensors(AbstractBuilding A, FpLevelXml B) {
		final Box3 A1 = createBaseBody(A);
		// Level shapes are added only when level data is given. The ground body and fill are
		// handled either way.
		if(B != null) {
			final ObjectArray A3 = collectShapes(A);
			final int B1 = A3.size();
			for(int A6 = 0; A6 < B1; A6 += 1) {
				addShapesFor(B, A, ((SceneNode) A3.get(A6)).getTag());
			}
		}
		// Looks for an existing ground body of type 20009/2. If there is none, new ground bodies
		// are created; otherwise the existing ones are updated.
		final PairSet A5 = new PairSet(new int[]{20009, 2});
		final ObjectArray A4 = new ObjectArray(1, 4);
		if(A.findNodes(5, A5, A4) == 0) {
			attachGroundSensors(A, A1);
		}
		else {
			updateGroundSurfaces(A, A1, A4);
		}

		// A fill entity is added only when the building has no launchers. It is placed 15% along
		// the box in x, at the track top.
		if(A.queryLaunchers(new ObjectArray(1, 4)) == 0) {
			final Track A6 = (Track) A.getMetrics();
			setFillLevels(A, A1.lerpX(.15f), A6.getTop());
		}
		return A1;
	}
	protected Box3 createBaseBody(AbstractBuilding A) {
		final Box3 A1 = new Box3();
		final Rectangle A2 = A.getRectangle();
		final ViewMetrics A3 = A.getMetrics();
		// The box takes x and y from the building rectangle. Its z runs from toInvertedY of the
		// full width to 0.
		final float A4 = A3.toInvertedY(A3.getFullWidth());
		A1.set(A2.minX, A2.minY, A4, A2.maxX, A2.maxY, 0);
		return A1;
	}
	/**
	 * Creates the ground body (type 20009/2) and the ground surface (type 20012/0)
	 * from the ground shapes named in the properties, and connects them to the building.
	 * @param A building
	 * @param A1 box giving the horizontal extent of both bodies
	 */
	protected void attachGroundSensors(AbstractBuilding A, Box3 A1) {
		// Assumes the building's metrics are a Track; any other type fails this cast.
		final Track A2 = (Track) A.getMetrics();
		final float A4 = A2.getTop();
		final ShapeManager A5 = A.getLevel().getShapeManager();
		final PropertyMap A6 = getProperties();
		final String B1 = ShapeNames.addVariant("Box", A6.getString("groundShapeQualifierDefault")),
					B2 = ShapeNames.addVariant("GNDSURF_0", A6.getString("groundSurfaceShapeQualifierDefault"));
		final ShapeDef A8 = A5.getShape(B1), A10 = A5.getShape(B2);
		final Rectangle B4 = new Rectangle(), B3 = new Rectangle();
		// The ground body spans from the track top down by getBottom(). The surface spans down by
		// its own shape height. Both use the box's x extent.
		B4.set(A1.minX, A4 - A2.getBottom(), A1.maxX, A4);
		B3.set(A1.minX, A4 - A10.getBounds().getSize().getHeight(), A1.maxX, A4);
		final DisplayParams A7 = new DisplayParams(A8, null, B4, null), A9 = new DisplayParams(A10, null, B3, null);
		final Actor A11 = (Actor) A.getLevel().createItem(20009, 2, A7);
		final Entity A12 = (Entity) A.getLevel().createItem(20012, 0, A9);
		// Flag 65536 is what extractShapeData saves as editable.
		A11.setFlags(65536);
		A12.setFlags(65536);
		// The body goes to the primary part and the surface to child slot 6.
		A.connectBodies(A.getPrimaryPart(), A11);
		A.connectBodies(A.getChildSlot(6), A12);
	}
	//updates the existing ground body and the GNDSURF_0 surfaces of the same width
	private void updateGroundSurfaces(AbstractBuilding A, Box3 B, ObjectArray A3) {
		// Only the first ground body found is updated, and its paint is reset to identity.
		SceneNode A1 = (SceneNode) A3.first();
		A1.setFlags(65536);
		A1.ensurePaint().resetIdentity();

		final PairSet A2 = new PairSet(new int[]{20012, 0});
		final ObjectArray A4 = new ObjectArray(1, 4);
		final int A5 = A.findNodes(6, A2, A4);
		for(int B1 = 0; B1 < A5; B1 += 1) {
			final Entity A6 = (Entity) A4.get(B1);
			// Surfaces match only on base name GNDSURF_0 and an exactly equal float width.
			if("GNDSURF_0".equals(A6.getShape().getBaseName()) && (A6.getBox().getWidth() == B.getWidth())) {
				A6.setFlags(65536);
				A6.ensurePaint().setAxis(0, 0);
			}
		}
	}
	/**
	 * Creates a fill entity at the given position and connects it to the primary part.
	 */
	protected void setFillLevels(AbstractBuilding C, float D, float A) {
		final GuidedLauncher A2 = (GuidedLauncher) C.getWorld().create(20015);
		A2.ensurePaint().setTranslationXYZ(D, A, C.getBaseAngle());
		C.connectBodies(C.getPrimaryPart(), A2);
	}

	/**
	 * Nothing is added when the level has no entity with this tag or the entity has no children.
	 */
	protected void addShapesFor(FpLevelXml A, AbstractBuilding A3, String A5) {
		final SceneEntity A6 = A.getEntityByName(A5);
		if(A6 != null) {
			final int A2 = A6.getChildCount();
			if(A2 > 0) {
				final SceneNode A4 = NodeUtils.findChildByName(A3, A5);
				for(int A1 = 0; A1 < A2; A1 += 1) {
					addShape(A3, A4, A6.getChild(A1));
				}
			}
		}
	}
	protected void addShape(AbstractBuilding A3, SceneNode A7, SceneEntity A) {
		com.nornetor.c.q.matrix.Transform paint = null;
		final GameWorldScreen A5 = (GameWorldScreen) A3.getScreen();
		final NameDictionary A6 = A5.getDictionary();
		// The subType id is looked up within its type.
		final int type = A6.idOf(A.type);
		final int subType = A6.idOf(type, A.subType);
		String A9 = A.getAttribute("physicsBodyType");

		String A8 = A.getShapeId();
		ShapeDef A1 = null;
		// The shape stays null without a shape id, and then no material is resolved.
		if(A8 != null) A1 = A5.getShapeManager().getShape(A8);

		final Transform A11 = A.getTransform();
		// The scale is fixed at 1, so scaleShape and applyShapeTransform leave sizes unchanged.
		final float A12 = 1f;
		final Rectangle A4 = scaleShape(A.getBoundingBox(), A12);

		String A10 = A.getAttribute("material");
		if(A10 == null && A1 != null) {
			A10 = A5.resolveMaterial(A1, null);
		}
		// paint stays null when the entry has no transform.
		if(A11 != null) {
			paint = VectorFactory.create(A5.getMaxLevel());
			applyShapeTransform(paint, A11, A12);
		}
		final DisplayParams A13 = new DisplayParams(A1, A10, A4, paint);
		// Reads back the physicsBodyType that extractShapeData writes only when it differs from
		// the sprite's.
		if(A9 != null) A13.zOrder = PropertyNames.bodyTypeIndex(A9);

		A13.applyEntity(A);
		final SceneNode A14 = A5.createItem(type, subType, A13);
		if(A.stringId != null) {
			A14.setName(A.stringId);
		}
		// Sets or clears the editable flag 65536 to match the entry.
		A14.setFlag(65536, A.isEditable());
		A3.connectBodies(A7, A14);
	}
	protected void applyShapeTransform(com.nornetor.c.q.matrix.Transform paint, Transform A1, float A2) {
		A1.writeTo(paint);
		// Scales only when the factor differs from 1.
		if(A2 != 1) {
			paint.scaleBy(0, A2, A2, A2);
		}
	}


	/**
	 * Builds the serializable entries for the given nodes that carry flag 131072.
	 * @param A level screen
	 * @param A3 nodes to convert
	 * @return the entries, or null if there are none
	 */
	protected SceneEntity[] extractShapeData(GameWorldScreen A, ObjectArray A3) {
		final NameDictionary A6 = A.getDictionary();
		final int A1 = A3.size();
		// Null nodes and nodes without flag 131072 add no entry.
		final ObjectArray A2 = new ObjectArray(A1);
		for(int A5 = 0; A5 < A1; A5 += 1) {
			final SceneNode A4 = (SceneNode) A3.get(A5);
			if(A4 != null) {
				SceneEntity A10 = null;
				final int type = A4.getRow(), subType = A4.getColumn();
				if(A4.hasFlag(131072)) {
					// Works on a copy so the node's own paint is left untouched.
					final com.nornetor.c.q.matrix.Transform paint = (com.nornetor.c.q.matrix.Transform) A4.getPaint().copy();
					final float S1 = 1;
					if(S1 != 1) {
						paint.scaleBy(1, S1, S1, S1);
					}
					Box3 box = null;
					final Transform B2 = Transform.fromReader(paint);
					// The box is saved only when testFlags(2, 16384) holds; otherwise it stays
					// null.
					if(A4.testFlags(2, 16384)) {
						box = A4.getBox();
					}
					final String B3 = (A4 instanceof Identifiable) ? ((Identifiable) A4).getShapeId() : null;
					A10 = new SceneEntity(A6, type, subType, A4.getTag(), B2, box);
					if(B3 != null) {
						A10.setAttribute("shapeID", B3);
					}
					final boolean B5 = A4.isFlagSet(65536);
					A10.setEditable(B5);
					final RigidBody physics = A4.getEffects();
					// A body type of -1, or one equal to the sprite's, is not written, so loading
					// falls back to the sprite default.
					if(physics != null) { //only store the body type when it differs from the sprite's
						final Component f = A.getSprite(type, subType);
						final int B4 = physics.getConfig().bodyType;
						if(B4 != -1 && B4 != f.bodyType) {
							A10.setAttribute("physicsBodyType", PropertyNames.bodyTypeName(B4));
						}
					}
					A4.storeProperties(A10);
				}
				if(A10 != null)
					A2.add(A10);
			}
		}
		final int A7 = A2.size();
		SceneEntity[] result;
		// Returns null rather than an empty array; createSnapshot relies on this to skip empty
		// groups.
		if(A7 == 0) result = null;
		else {
			result = new SceneEntity[A7]; 
			A2.copyTo(result);
		}
		return result;
	}
	private Rectangle scaleShape(Box3 A, float A1) {
		Rectangle result;
		if(A == null) result = null;
		else {
			result = new Rectangle();
			// Float.MAX_VALUE marks an unset bound and is kept as is, so scaling never alters it.
			result.minX = (A.minX == Float.MAX_VALUE) ? Float.MAX_VALUE : A.minX*A1;
			result.minY = (A.minY == Float.MAX_VALUE) ? Float.MAX_VALUE : A.minY*A1;
			result.maxX = (A.maxX == Float.MAX_VALUE) ? Float.MAX_VALUE : A.maxX*A1;
			result.maxY = (A.maxY == Float.MAX_VALUE) ? Float.MAX_VALUE : A.maxY*A1;
		}
		return result;
	}


	/**
	 * Stores the number of ammo types of the building's launcher.
	 */
	protected void storeAmmoTypes(PropertyMap A, AbstractBuilding A2) {
		final PairSet A1 = (PairSet) A2.getLauncher().getAmmoList().copy();
		A.putInt("ammoNumTypes", A1.size());
		A1.clear();
	}
	protected SerializableElement createSnapshot(AbstractBuilding A4) {
		final GameWorldScreen A7 = A4.getLevel();
		final NameDictionary A6 = A7.getDictionary();
		final ObjectArray A2 = collectShapes(A4);
		final int A3 = A2.size();
		final ObjectArray A1 = new ObjectArray(A3);
		for(int A5 = 0; A5 < A3; A5 += 1) {
			final SceneNode A6X = (SceneNode) A2.get(A5);
			final int X1 = A6X.getChildCount();
			if(X1 > 0) {
				final SceneEntity[] A10 = extractShapeData(A7, A6X.getChildList());
				if(A10 != null) {
					// The group entry has no transform or box and only holds the children's
					// entries.
					final SceneEntity B1 = new SceneEntity(A6, A6X.getRow(), A6X.getColumn(), A6X.getTag(), null, null);
					B1.addChildren(A10);
					A1.add(B1);
				}
			}
		}
		final PropertyMap A9 = new PropertyMap(properties);
		return (FpLevelXml) A7.saveLevel(getLevelType(), getThresholds(), A1, A9);
	}
	protected void saveState(AbstractBuilding A4) {
		// Must run before createSnapshot so the saved properties include ammoNumTypes.
		storeAmmoTypes(properties, A4);
		final GameWorldScreen A = A4.getLevel();
		final FpLevelXml A2 = (FpLevelXml) createSnapshot(A4);
		A.storeLevel(A.resolveTag(tagCode(), true), A2);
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
	void setLaunchSequence(PairSet A) {
		ammoTypes = A;
	}
	@Override
	public void updateDisplay(PairSet A, int B) {
		super.updateDisplay(A, B);
		if(ammoTypes != null) {
			A.addAllMissing(ammoTypes);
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
	 * eligible when no launches are recorded, or, when <code>A</code> is set and the cell has flag 2,
	 * when launches are recorded but no completed action.
	 */
	@Override
	protected boolean isEligible(LevelCell A0, PropertyMap A1, boolean A) {
		// Cells that are not Components with max life are never eligible here. Flag 4 picks the
		// per-cell launch key instead of the level key.
		if(A0 instanceof Component && ((Component) A0).hasMaxLife()) {
			final int A10 = A1.getIntOrDefault((A0.hasFlag(4)) ? GameResults.keyFor("NUM_LAUNCHES", A0) : GameResults.keyForLevel("NUM_LAUNCHES", A0), 0);
			if(A10 == 0) return true;
			
			if(A && A0.hasFlag(2)) {
				if(A1.getIntOrDefault(GameResults.keyForLevel(LaunchStatsTracker.STAT_numLaunchesKey, A0), 0) > 0
				&& A1.getIntOrDefault(GameResults.keyForLevel(LaunchStatsTracker.STAT_actionCompletedKey, A0), 0) == 0)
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
