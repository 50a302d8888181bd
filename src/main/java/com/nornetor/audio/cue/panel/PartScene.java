package com.nornetor.audio.cue.panel;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.named.NamedValue;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.l.effect.PairJointEntity;
import com.nornetor.c.l.effect.ParticleSystemActor;
import com.nornetor.c.l.effect.RevoluteJointEntity;
import com.nornetor.c.l.effect.RigidJointEntity;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.core.game.level.editor.Building;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.core.game.level.editor.MovableEntity;
import com.nornetor.game.ui.ScoreGradeList;
import com.nornetor.c.l.effect.gesture.TransformUtil;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.math.vector.Vector3;
import com.nornetor.render.node.Renderable;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.group.PartGroup;
import com.nornetor.c.ab.tool.AbstractSelectionTool;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.JointGroup;
import com.nornetor.c.ab.tool.NamedShapeBase;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.StyleState;
import com.nornetor.core.ui.widget.WidgetElement;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.util.Filter;
import com.nornetor.c.visit.Visitor;

/**
 * Base editor panel that creates the part slots of a level editor and
 * routes selected items to their inspector controls.
 */
public abstract class PartScene extends AbstractSelectionTool {

	/** Bounds used for parts whose shape has no frame of its own. */
	private final Rectangle groundTree = new Rectangle();

	private final Rectangle bodyTree = new Rectangle();

	/** Collects the hits that pass {@link #selectFilter}. */
	private final CountingSink sorter = new CountingSink();
	
	private final SelectionFilter selectFilter = new SelectionFilter();

	/** Ground parts, created when the tool gets selected. */
	private KinematicCueSlot groundPart, frontGroundPart;

	private KinematicCueSlot frontPart, backPart, sidePart, topPart;

	private KinematicCueSlot decorPart;

	private KinematicCueSlot rootPart, wedgePart;

	private KinematicCueSlot wheelPart, axlePart;

	private KinematicCueSlot motorPart, sensorPart;

	private KinematicCueSlot kineticPart;
	
	// ---------------- Inspector Handlers ----------------

	private LauncherControls launcherHandler;

	private ActorControls actorHandler;

	private JointControls revoluteHandler;

	private JointControls rigidHandler;
	
	/** Node shown while selection is enabled. */
	private SceneNode highlightNode;

	private JointGroup stateCounter;

	private ParticleSystemControls cutoutHandler;

	private ScoreGradeList tempSource;

	/** Items collected by {@link #syncPartsTo(ObjectArray, Box3)}. */
	private final ObjectArray pendingList;

	private final float physicsWidth;

	private final float gridSpacing;
	private final float shapeScale;
	
	private final float offsetFactor;

	private WidgetElement alphaProp, colorProp, densityProp, elasticityProp,
			frictionProp, gravityProp, heightProp, inertiaProp, jointProp,
			kineticProp, lengthProp, massProp, nodeProp, offsetProp,
			pivotProp, radiusProp;

	/**
	 * Instantiate a new PartScene.
	 * 
	 * @param factory the widget factory
	 * @param rootId the identifier of the root
	 * @param myData the named data of this tool
	 * @param physics the width of physics parts
	 * @param spacing the spacing between parts
	 * @param multScale the shape scale
	 * @param offset the offset factor
	 */	
	public PartScene(WidgetFactory factory, int rootId, NamedValue myData,
			float physics, float spacing, float multScale, float offset)
	{
		// pendingList starts with capacity 32 and is cleared and refilled on every syncPartsTo
		// call, so one array serves all bounds updates.
		super(factory, 22, rootId, myData);
		pendingList = new ObjectArray(32);
		
		physicsWidth = physics;
		gridSpacing = spacing;
		shapeScale = multScale;
		offsetFactor = offset;
		
		// The sixteen property elements are created once. onStateChange adds them to the selection
		// group on entering state 2 and removes the same instances on state 0. Their keys are the
		// ones handleCommand switches on.
		alphaProp = createSimpleElement(
				1818588780, Integer.MIN_VALUE);
		colorProp = createSimpleElement(
				1735552353, 71);
		densityProp = createSimpleElement(
				1700947814, 49);
		elasticityProp = createSimpleElement(
				1700947826, 50);
		frictionProp = createSimpleElement(
				1700946540, 51);
		gravityProp = createSimpleElement(
				1700949858, 52);
		heightProp = createSimpleElement(
				1700947046, 53);
		inertiaProp = createSimpleElement(
				1700947042, 54);
		jointProp = createSimpleElement(
				1700946995, 56);
		kineticProp = createSimpleElement(
				1952801640, 48);
		lengthProp = createSimpleElement(
				1700947820, Integer.MIN_VALUE);
		massProp = createSimpleElement(
				1700947827, Integer.MIN_VALUE);
		nodeProp = createSimpleElement(
				1700947829, Integer.MIN_VALUE);
		offsetProp = createSimpleElement(
				1700950124, Integer.MIN_VALUE);
		pivotProp = createSimpleElement(
				1700948073, Integer.MIN_VALUE);
		radiusProp = createSimpleElement(
				1700950891, Integer.MIN_VALUE);
		
		createFlaggedElement(3, false);
	}

	private void createGroundParts() {
		// The qualifier is read again every time state 2 is entered, so a changed document
		// property applies to newly built ground parts.
		String groundShapeQualifier = getBuilding().getDefinition()
				.getProperties().getString("groundShapeQualifierDefault");
		// createPhysicsPart ORs the sub kind with 1, so the front ground uses 512 | 1 = 513 and
		// the ground uses 0 | 1 = 1.
		frontGroundPart = createPhysicsPart(512,
				3, "Front Ground", groundShapeQualifier);
		groundPart = createPhysicsPart(0,
				1, "Ground", groundShapeQualifier);
	}
	
	/**
	 * @return the document of this tool as an AbstractBuilding
	 */
	protected final AbstractBuilding getBuilding() {
		return (AbstractBuilding) getDocument();
	}

	protected final GameWorldScreen getModel() {
		return (GameWorldScreen) getDocument().getScreen();
	}

	public final float getShapeScale() {
		return shapeScale;
	}

	/** The visitor receives the next pick. */
	public void setVisitor(NodeVisitor visitor) {
		setListener(visitor);
	}

	public void startPick(NodeVisitor visitor) {
		setListener(visitor);
	}

	public void clearPick() {
		clearCurrentSelection();
	}

	@Override
	protected void setLayerIndex(int index) {
		super.setLayerIndex(index);
	}
	
	@Override
	protected void bindDocument(ActorEntity cue, boolean bind) {
		super.bindDocument(cue, bind);
		// Slot 9 follows the binding here, and onDepthChanged also toggles its collider.
		cue.getChildSlot(9).setEnabled(bind);
	}
	
	/**
	 * Shows or hides the highlight node in slot 2.
	 * 
	 * @param enable true to show the highlight node
	 */
	@Override
	protected void setSelectionEnabled(boolean enable) {
		super.setSelectionEnabled(enable);
		// Passing null clears slot 2 while selection is disabled.
		setChild(2, enable ? highlightNode : null);
	}
	
	/**
	 * Process a state change.
	 * 
	 * @param prevState the previous state
	 * @param curState the current state
	 */
	@Override
	protected void onStateChange(int prevState, int curState) {
		super.onStateChange(prevState, curState);
		switch (curState) {
		// Leaving to state 0 drops the ground parts even when there is no selection group. They
		// stay null until state 2 rebuilds them.
		case 0:
			SlotList list = getSelectionGroup();
			if (list != null) {
				list.removeNode(alphaProp);
				list.removeNode(colorProp);
				list.removeNode(densityProp);
				list.removeNode(elasticityProp);
				list.removeNode(frictionProp);
				list.removeNode(gravityProp);
				list.removeNode(heightProp);
				list.removeNode(inertiaProp);
				list.removeNode(jointProp);
				list.removeNode(kineticProp);
				list.removeNode(lengthProp);
				list.removeNode(massProp);
				list.removeNode(nodeProp);
				list.removeNode(offsetProp);
				list.removeNode(pivotProp);
				list.removeNode(radiusProp);
			}
			groundPart = frontGroundPart = null;
			break;
		// stateCounter must be set before state 2 is entered, because refresh is called on it
		// unconditionally.
		case 2:
			list = getSelectionGroup();
			if (list != null) {
				list.addNode(alphaProp);
				list.addNode(colorProp);
				list.addNode(densityProp);
				list.addNode(elasticityProp);
				list.addNode(frictionProp);
				list.addNode(gravityProp);
				list.addNode(heightProp);
				list.addNode(inertiaProp);
				list.addNode(jointProp);
				list.addNode(kineticProp);
				list.addNode(lengthProp);
				list.addNode(massProp);
				list.addNode(nodeProp);
				list.addNode(offsetProp);
				list.addNode(pivotProp);
				list.addNode(radiusProp);
			}
			createGroundParts();
			stateCounter.refresh();
			break;
		}
	}

	/**
	 * Process a command by switching to the part or control bound to
	 * the command key.
	 * 
	 * @param item the item to process
	 */
	@Override
	protected boolean handleCommand(SceneNode item) {
		boolean done = super.handleCommand(item);
		if (!done) {
			switch (item.getKind()) {
			// done starts true for kind 508 and is reset only by the default branch, so unknown
			// keys still return false. Ground parts are null outside state 2.
			case 508:
				done = true;
				switch (item.getKey()) {
				case 1700946540:
					switchItem(frontPart);
					break;
				case 1700946995:
					switchItem(topPart);
					break;
				case 1700947042:
					switchItem(backPart);
					break;
				case 1700947046:
					switchItem(sidePart);
					break;
				case 1700947814:
					switchItem(frontGroundPart);
					break;
				case 1700947820:
					switchItem(wedgePart);
					break;
				case 1700947826:
					switchItem(groundPart);
					break;
				case 1700947827:
					switchItem(decorPart);
					break;
				case 1700947829:
					switchItem(rootPart);
					break;
				case 1700948073:
					switchItem(sensorPart);
					break;
				case 1700949858:
					switchItem(motorPart);
					break;
				case 1700950124:
					switchItem(axlePart);
					break;
				case 1700950891:
					switchItem(wheelPart);
					break;
				case 1735552353:
					switchItem(stateCounter);
					break;
				case 1818588780:
					switchItem(tempSource);
					break;
				case 1952801640:
					switchItem(kineticPart);
					break;
				default:
					done = false;
					break;					
				}
				break;
			}
		}
		return done;
	}



	/**
	 * Create an element of the given face and part set in the context.
	 * 
	 * @param faceId the face type
	 * @param partSet the part set
	 */
	protected DualLayer createBasicPart(int faceId,
			int partSet)
	{
		DualLayer part =
				getContext().createLayer(
						faceId, partSet, new SceneContext(this));
		part.setFlags(2, 16);
		return part;
	}


	// ----------------------------------------------------------------
	// Creating individual parts
	// ----------------------------------------------------------------
	/**
	 * Create a slot which can hold one or more parts.
	 * 
	 * @param partKind the kind of the slot
	 * @param partWidth the thickness of the parts
	 * @param partSet the names of the slot
	 * @param format the format of the slot
	 */
	protected KinematicCueSlot createPart(int partKind, float partWidth,
			String[] partSet, ValueFormat format)
	{
		// The context must return a KinematicCueSlot for face 551, or this cast throws.
		KinematicCueSlot part = (KinematicCueSlot)
				createBasicPart(551, partKind);
		// This tool must be a Visitor at run time, or this cast throws.
		part.addVisitor((Visitor) this);
		part.setNames(partSet);
		part.setThickness(partWidth);
		part.setTitle(format);
		part.update();
		return part;
	}

	/**
	 * Create a slot with a single name.
	 * 
	 * @param restitution the kind of the slot
	 * @param partWidth the thickness of the parts
	 * @param part the name of the slot
	 * @param format the format of the slot
	 */
	protected KinematicCueSlot createNamedPart(int restitution,
			float partWidth, String part, ValueFormat format)
	{
		String[] partSet = new String[] {
				part };
		return createPart(restitution, partWidth, partSet, format);
	}

	/** Create a named slot filled with the given parts. */
	public KinematicCueSlot createGroupPart(ObjectArray group, float partWidth,
			String actualName, ValueFormat format)
	{
		KinematicCueSlot part = createNamedPart(0,
				partWidth, actualName, format);
		// Parts are wrapped with the slot's thickness, which createNamedPart has already set to
		// partWidth.
		addPartsToBatch(part, group);
		return part;
	}

	/** Create a named slot filled with the parts found for the given names. */
	public KinematicCueSlot createSubPart(PairSet partNames,
			float partWidth, String actualName, ValueFormat format)
	{
		return createGroupPart(getModel().findParts(partNames),
				partWidth, actualName, format);
	}

	/**
	 * Create a "Physics" slot filled with box parts of the palette.
	 * 
	 * @param shapeQualifier the qualifier of the palette shapes
	 */
	protected KinematicCueSlot createPhysicsPart(int subKind, int partKind,
			String defaultName, String shapeQualifier)
	{
		KinematicCueSlot part = createNamedPart(0,
				physicsWidth, "Physics",
				new TextFormat(defaultName));
		GameWorldScreen model = getModel();
		String[] names = StringUtil.split(
				GameWorldScreen.getPaletteNames(), shapeQualifier);
		// The low bit is always set, e.g. 512 becomes 513 and 0 becomes 1.
		ObjectArray partList = model.getPartDefs().queryShapeIds(
				subKind | 1, 0, null, names, false);
		addBoxParts(part, partList, partKind);
		// Runs after the box parts are added, so the slot is initialized with its full contents.
		part.initKinematic();		
		return part;
	}
	
	/**
	 * Adds a part for each shape definition to the specified adapter,
	 * skipping definitions flagged 1024. "Box" shapes use style 0.
	 */
	private void addBoxParts(
			NamedShapeBase adapter, ObjectArray boxDefs, int kind)
	{
		int size =  boxDefs.size();
		for (int i = 0; i < size; ++i) {
			ShapeDef def = (ShapeDef) boxDefs.get(i);
			if (!def.hasFlags(1024)) {
				int boxKind = def.getName().equals("Box") ?
						0 : kind;
				// frameBounds is null here, so createPartFrom falls back to shapeBounds.
				SceneNode part = createPartFrom(
					20009, boxKind, def,
					physicsWidth, null);
				adapter.addPart(part);
			}
		}
	}

	/**
	 * Wraps the given parts and adds them to the adapter.
	 * 
	 * @param adapter the adapter to which the parts are added
	 * @param parts the parts to add
	 */
	protected void addPartsToBatch(NamedShapeBase adapter,
			ObjectArray parts)
	{
		int size = parts.size();
		float thickness = adapter.getThickness();
		for (int i = 0; i < size; ++i) {
			SceneNode item = (SceneNode) parts.get(i);
			// Items that already carry flags 768 keep them. Any other item is given 256 before it
			// is wrapped.
			if (!item.hasFlags(2, 768))
			{
				item.setFlags(2, 256);
			}
			adapter.addPart(wrapPart(item, thickness));
		}
	}

	/** Use a shape definition to create a wrapped part. */
	protected SceneNode createPartFrom(int boxKind, int boxStyle,
			ShapeDef shapeData, float partWidth, Rectangle frameBounds)
	{
		GameWorldScreen model = getModel();
		DisplayParams items = new DisplayParams(shapeData,
				model.getSprite(shapeData, (String) null),
				frameBounds == null ? shapeBounds(shapeData) : frameBounds,
				null);
		SceneNode box = model.buildItem(
				boxKind, boxStyle, items);
		return wrapPart(box, partWidth);
	}

	protected SceneNode wrapPart(SceneNode item, float partWidth) {
 		// The context must be a BuoyantEntity. The result is the wrapper node created from the
 		// item, not the item itself.
 		GameWidgetFactory context = (GameWidgetFactory) getContext();
		context.attachWithOffset(item, partWidth);
		item = context.createPartFromNode(
				66, StyleState.fromObject(item));
		return item;
	}
	
	protected final PartGroup getPartGroup() {
		return (PartGroup) getChildSlot(2);
	}
	
	/**
	 * Put the specified item into slot 0 of the part group.
	 * @param item the added item
	 */
	@Override
	protected void onAdded(SceneNode item) {
		getPartGroup().setChild(0, item);
	}
	

	@Override
	protected void applyBounds(Box3 frameBounds) {}
	
	@Override
	public void refreshState(int frame) {
		super.refreshState(frame);
	}


	// ----------------------------------------------------------------
	// Handle input
	// ----------------------------------------------------------------
	/**
	 * Handles pointer events: type 16 pops the current item unless the
	 * pointer target is enabled, type 32 deactivates a hidden tool.
	 * 
	 * @param data the event data
	 */
	@Override
	public void handleEvent(PooledObject data) {
		super.handleEvent(data);
		// Events the superclass consumed, and non-pointer events, are ignored.
		if (data.dirty || !(data instanceof PointerEvent))
			return;
		switch (data.id) {
		case 16:
			PointerTrack source = ((PointerEvent) data).getTarget();
			// The item is popped only when one is on the stack and the pointer target is disabled.
			// The track is released before the pop, and pending state is cleared after it.
			if (peekItem() != null && !source.isEnabled()) {
				data.reset(this);
				source.release();
				popItem();
				clearPending();
			}
			break;
		case 32:
			if (isHidden()) {
				setActiveState(false);
				data.reset(this);
			}
			break;
		}
	}

	// ----------------------------------------------------------------
	// Inspection items
	// ----------------------------------------------------------------
	/**
	 * Falls back to {@link #routePart} when the superclass does not
	 * handle the element.
	 * 
	 * @param item the element to check
	 */
	@Override
	public boolean isVisible(SceneNode item) {
		boolean done = super.isVisible(item);
		if (!done) {
			done = routePart(item);
		}
		return done;
	}

	/**
	 * Pass the specified part to the control that handles its type.
	 * 
	 * @param part the part to route
	 */
	protected boolean routePart(SceneNode part) {
		boolean done;
		// Joints and particle systems are tested before the rigid body mode. Kind 20015 is tried
		// only when none of them matched. Each handler must be non-null when its branch runs.
		if (part instanceof RevoluteJointEntity) {
			revoluteHandler.setPartLink((PairJointEntity) part);
			pushItem(revoluteHandler);
			done = true;
		} else if (part instanceof RigidJointEntity) {
			rigidHandler.setPartLink((PairJointEntity) part);
			pushItem(rigidHandler);
			done = true;
		} else if (part instanceof ParticleSystemActor) {
			cutoutHandler.setParticleSystem((ParticleSystemActor) part);
			pushItem(cutoutHandler);
			done = true;
		} else {
			// Only parts whose body config mode is 2 go to actorHandler, and those parts must be
			// Actors for the cast.
			RigidBody body = part.getEffects();
			if (body != null &&
					body.getConfig().mode == 2)
			{
				actorHandler.setActor((Actor) part);
				pushItem(actorHandler);
				done = true;
			} else {
				done = false;
			}
		}
		if (!done) {
			switch (part.getKind()) {
			case 20015:			
				launcherHandler.setLauncher((Launcher) part);
				pushItem(launcherHandler);
				done = true;				
				break;
			}
		}
		return done;
	}
	
	@Override
	protected void onReplace(SceneNode oldFigure, SceneNode newFigure) {
		getBuilding().onReplace(oldFigure, newFigure);
	}

	@Override
	protected void onCommand(SceneNode target, int kind, int style, Object asset) {
		SceneNode item;
		GameWorldScreen model = getModel();
		// Null or DisplayParams goes to the typed overload. Any other asset goes to the generic
		// one, whose result is cast to SceneNode.
		if ((asset == null) || (asset instanceof DisplayParams)) {
			item = model.buildItem(kind, style,
					(DisplayParams) asset);
		} else {
			item = (SceneNode)
					model.buildItem(kind, style, asset);
		}
		if (item != null) {
			ObjectArray list = new ObjectArray(1, 8);
			list.add(item);
			NodeUtils.sortChildren(list, 0);
			Vector3 paintOffset = getHandler().getOffset();
			// The loop runs backwards over the sorted list, and with the single added item it runs
			// once.
			for (int i = list.size() - 1; i >= 0; --i) {
				item = (SceneNode) list.get(i);
				Transform paint = item.ensurePaint();
				// The handler offset is applied before onReplace, so the replacement already has
				// its final placement.
				paint.applyFrom(paintOffset);
				onReplace(target, item);
				applyFlag(item);
				Entity collider = item.getColliderField();
				if (collider != null) {
					collider.refreshParent();
				}
			}
		}
	}
	
	@Override
	protected boolean acceptsItem(SceneNode item) {
		item.getKind();
		SceneNode context = item.getParent();
		AbstractBuilding tool = getBuilding();
		tool.attachChild(context, item);
		return true;
	}
	
	/** Rotates the item's position about the pivot by the given angle. */
	@Override
	protected boolean onRotate(SceneNode item, float sign, Vector3 pivot)
	{
		item.getKind();
		Transform paint = item.ensurePaint();
		// Both vectors come from a pool, and releaseMany(2) must match these two obtains. Example:
		// position (5,3), pivot (1,1), an angle of pi/2 turns ray (4,2) into (-2,4), and a new
		// position of (-1,5). z is kept.
		Vector3 position = Vector3.obtain();
		Vector3 ray = Vector3.obtain();
		paint.getTranslation(position);
		ray.x = position.x - pivot.x;
		ray.y = position.y - pivot.y;
		ray.setRotatedZ(ray, sign);
		paint.setTranslationXYZ(
				ray.x + pivot.x, ray.y + pivot.y, position.z);
		Vector3.releaseMany(2);
		// The z-axis rotation is adjusted only when dirty mask bit 4 is set.
		if ((paint.getDirtyMask() & 4) != 0) {
			paint.setRotation(2, paint.getRotation(2) + sign);
		}		
		return true;
	}

	/** The registered definition with the shape id of the entity's own, null when there is none. */
	private static ShapeDef registeredDef(GameWorldScreen model,
			com.nornetor.c.l.effect.Entity effect) {
		ShapeDef own = effect.getShapeDef();
		return own == null ? null
				: (ShapeDef) model.getPartDefs().getShapeById(own.getShapeId());
	}

	/** Rebuilds a dropped entity with the shape definition of its shape id. */
	@Override
	protected boolean acceptsDrop(SceneNode item) {
		if (item instanceof com.nornetor.c.l.effect.Entity) {
			com.nornetor.c.l.effect.Entity effect = (com.nornetor.c.l.effect.Entity) item;
			GameWorldScreen model = getModel();
			// An unknown shape id or a missing payload leaves the item unchanged and returns
			// false.
			ShapeDef shapeDef = registeredDef(model, effect);
			if (shapeDef != null) {
				DisplayParams assets = (DisplayParams)
						item.getPayload();
				if (assets != null) {
					assets.setShapeDef(shapeDef);
					SceneNode newItem = model.buildItem(
							item.getKind(),	item.getSubKind(), assets);
					// The old collider is detached before the swap and the new one is refreshed
					// after it. Both items must have a collider field. The old paint is copied so
					// the rebuilt item keeps its transform.
					item.getColliderField().detach();
					item.getParent().swapChild(item, newItem);
					applyFlag(newItem);
					newItem.getColliderField().refreshParent();
					newItem.ensurePaint().set(item.getPaint());
					return true;
				}
			}
			
		}
		return false;
	}
	
	/**
	 * Return the target if it fits the layer named by the indicator's tag:
	 * "Physics" takes actors, "Tech" takes neither actors nor buildings,
	 * any other layer takes buildings.
	 * 
	 * @param indicator the item whose tag names the layer
	 * @param targetItem the proposed target
	 */
	 @Override
	 protected SceneNode resolveTarget(SceneNode indicator,
	 		SceneNode targetItem)
	 {
	 	String header = indicator.getTag();
	 	boolean actor = targetItem instanceof Actor;
	 	boolean building = targetItem instanceof Building;
	 	boolean ok;
	 	// Comparing from the literal lets a null tag fall through to the building case.
	 	if ("Physics".equals(header))
	 		ok = actor;
	 	else if ("Tech".equals(header))
	 		ok = !actor && !building;
	 	else
	 		ok = building;
	 	return ok ? targetItem : null;
	 }
	

// ----------------------------------------------------------------
// Setting up the stages
// ----------------------------------------------------------------
	@Override
	protected int getMaxInputs() {
		return 3;
	}


	/**
	 * Stage 1 updates the items of index 0, stage 2 those of index 1.
	 * 
	 * @param newIndex the new stage
	 */
	@Override
	protected void onStageChanged(int newIndex) {
		super.onStageChanged(newIndex);
		switch (newIndex) {
		case 1:
			// queryIndex maps DecorBack, DecorFront, Physics and Tech to 0 and every other tag to
			// 1. So stage 1 updates those layers and stage 2 updates the rest.
			setCursorState(0);
			break;
		case 2:
			setCursorState(1);
			break;
		}
	}


	@Override
	protected void onActivate() {
		ObjectArray list = getChildList2();
		updateLinks(list);
	}

	private void setCursorState(int cursor) {
		ObjectArray list = getChildList2();
		// Untagged items are skipped, and updateLinks runs only if some item matched.
		ObjectArray source = new ObjectArray(0, list.size());
		collectByType(list, source, cursor);
		if (source.size() > 0) {
			updateLinks(source);
		}
	}

	private void updateLinks(ObjectArray source) {
		int size = source.size();
		for (int i = 0; i < size; ++i) {
			SceneNode item = (SceneNode) source.get(i);
			Entity collider = item.getColliderField();
			// Falls back to the parent's collider, so an item without one needs a non-null parent.
			if (collider == null) {
				collider = item.getParent().getColliderField();
			}
			if (collider != null) {
				releaseItems(item.getChildList());
			}
		}
	}

	@Override
	protected void updateBounds(Box3 frameBounds) {
		AbstractBuilding tool = getBuilding();
		Box3 mapBounds = Box3.obtain();
		// The frame bounds are mapped into the tool's space, and their depth is then replaced by
		// the viewport depth.
		TransformUtil.transformBounds(tool, (Renderable) getFrame(),
				frameBounds, mapBounds);
		Box3 view = tool.getBounds();
		mapBounds.minZ = view.minZ;
		mapBounds.maxZ = view.maxZ;
		ObjectArray list = getChildList2();
		int size = list.size();
		for (int i = 0; i < size; ++i) {
			SceneNode item = (SceneNode) list.get(i);
			Entity collider = item.getColliderField();
			if (collider == null) {
				collider = item.getParent().getColliderField();
			}
			// Only items with an interactive collider, their own or the parent's, are synced.
			if ((collider != null) && collider.isInteractive()) {
				syncPartsTo(item.getChildList(), mapBounds);
			}
		}
	}

	protected void syncPartsTo(ObjectArray group, Box3 mapBounds) {
		Rectangle bounds = Rectangle.fromBounds(mapBounds);
		ObjectArray source = pendingList;
		source.clear();
		// the sorter fills pendingList with hits accepted by selectFilter
		sorter.bind(source, selectFilter);
		NodeUtils.collectTargets(bounds, group, sorter,
				0);
		// Recycled only after collectTargets has finished with bounds.
		Rectangle.recycle();
		// pos walks over null slots while i counts the non-null items handled. For [a, null, b],
		// count is 2 and pos visits 0, 1 and 2. The walk stops after the last non-null item.
		int count = source.getNonNullCount();
		int pos = 0;
		for (int i = 0; i < count; ++pos) {
			SceneNode item = (SceneNode) source.get(pos);
			if (item == null)
				continue;
			Entity collider = item.getColliderField();
			// Flagged colliders and kind 20000 items are not refreshed.
			if (collider != null && !collider.isFlagged()
					&& item.getKind() != 20000) {
				collider.refreshParent();
			}
			++i;
		}
	}

	/**
	 * Collect the nodes whose tag has the specified index.
	 */
	private void collectByType(ObjectArray source,
			ObjectArray list, int seekType)
	{
		int size = source.size();
		for (int i = 0; i < size; ++i) {
			SceneNode item = (SceneNode) source.get(i);
			if (item == null)
				continue;
			String tag = item.getTag();
			if (tag != null && queryIndex(tag) == seekType) {
				list.add(item);
			}
		}
	}

	protected Rectangle shapeBounds(ShapeDef def) {
		return (def.getFrame() == null) ? groundTree : null;
	}

	@Override
	protected void applyPosition(SceneNode item, Vector3 position) {
		super.applyPosition(item, position);
		if (item instanceof MovableEntity) {
			((MovableEntity) item).onMoved();
		}
	}

	@Override
	protected void onDepthChanged(int newState) {
		super.onDepthChanged(newState);
		// State 1 enables only slot 2. State 0 enables slots 3, 5, 6 and 9. Any other value
		// disables all five.
		boolean active = (newState == 1);
		boolean visual = (newState == 0);
		boolean hidden = (newState == 0);
		AbstractBuilding model = getBuilding();
		model.getChildSlot(2).getColliderField().setEnabled(active);
		model.getChildSlot(3).getColliderField().setEnabled(visual);
		model.getChildSlot(6).getColliderField().setEnabled(visual);
		model.getChildSlot(5).getColliderField().setEnabled(visual);
		model.getChildSlot(9).getColliderField().setEnabled(hidden);
	}
	
	@Override
	public int queryIndex(String part) {
		// The match is exact and case-sensitive, and part must be non-null.
		return
			part.equals("DecorBack") ||
			part.equals("DecorFront") ||
			part.equals("Physics") ||
			part.equals("Tech") ?
			0 : 1;
	}
	
	/**
	 * Used by the sorter in syncPartsTo. Only scene nodes whose collider has the given flags pass.
	 */
	class SelectionFilter extends Filter {
		SelectionFilter() {
		}
		@Override
		public boolean accepts(Object target) {
			if (target instanceof SceneNode) {
				Entity collider =
						((SceneNode) target).getColliderField();
				if ((collider != null) && collider.hasFlags(1049600))
					return true;
			}
			return false;
		}
	}
}
