/*
 * An abstract world that builds the scene's nodes and holds the state they share: viewport, layout
 * view, audio mixer, size, a name table, a list of ConditionSet rules and a lazily built
 * SpatialGrid. createObject maps a row code to a node class and hands unknown codes to
 * createScreen. EntityUpdater, installed as the creation sink, gives each SceneNode it processes
 * paint, material, the input listener and an initial state. Rules get applyPairs on attachTo,
 * start on detach, and applyPairs with null pairs on cleanup. The three rule queries share one
 * result buffer.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.c.al.scene.CornerResizer;
import com.nornetor.c.al.scene.DrawableEntity;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.ListenerEntity;
import com.nornetor.c.al.scene.RedirectEntity;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.input.event.InputManager;
import com.nornetor.c.element.ElementBase;
import com.nornetor.c.lookup.CellKey;
import com.nornetor.c.lookup.ConditionSet;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.matrix.ComposedTransform;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.ObjectStack;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.matrix.VectorFactory;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.resource.ResourceBank;
import com.nornetor.core.scene.kinds.Kind23Node;
import com.nornetor.core.scene.kinds.Kind24Node;
import com.nornetor.core.scene.kinds.Kind25Node;
import com.nornetor.core.scene.kinds.Kind26Node;
import com.nornetor.core.scene.kinds.Kind27Node;
import com.nornetor.core.scene.kinds.Kind28Node;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.Laid;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.c.n.anim.AnimChannel;
import com.nornetor.c.n.anim.AnimMapperBase;
import com.nornetor.c.n.anim.AnimMapperState;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.c.visit.Visitor;

public abstract class GameWorld extends ElementBase implements Laid
{
	/**
	 * Registered ConditionSet rules in registration order; registerRule never adds the same rule
	 * twice.
	 */
	private ObjectArray entities = new ObjectArray(8, 8);
	/**
	 * Scratch list cleared and refilled by every rule query, so a result must be used before the
	 * next query.
	 */
	private ObjectArray queryResults = new ObjectArray(8, 16);
	private BehaviorFactory behaviorFactory;
	private LayoutView shape;
	private final int width;
	private final int height;
	protected SceneContainer viewport;
	private final AudioMixer audioMixer;
	private Visitor inputHandler;
	private NameDictionary eventTable;
	/**
	 * Incremented on each nextName call and never reset, so each call gets a new number.
	 */
	private int nameCounter;
	/**
	 * Built on first use by getEntityGrid and dropped by releaseEntityGrid.
	 */
	private SpatialGrid grid;
	
	public GameWorld(ResourceBank t, SceneContainer s, AudioMixer g, int width, int height)
	{
		super(t);
		this.setViewport(s);
		this.audioMixer = g;
		this.width = width;
		this.height = height;
		setCreationSink(new EntityUpdater());
		// initEventTable is overridable and runs here, before subclass field initialisers.
		initEventTable(getEventTable());
	}
	
	protected void cleanup()
	{
		super.cleanup();
		// Rules are re-applied with the creator bank and null pairs before the layout view is
		// disposed and cleared.
		applyRules();
		if (shape != null)
		{
			shape.dispose();
			shape = null;
		}
	}
	
	protected void setViewport(SceneContainer c)
	{
		this.viewport = c;
	}
	
	/**
	 * Returns the scene container ({ viewport }).
	 */
	public final SceneContainer getViewport()
	{
		return viewport;
	}
	
	public final AudioMixer getAudioMixer()
	{
		return audioMixer;
	}

	public final int getWidth()
	{
		return width;
	}
	
	public final int getHeight()
	{
		return height;
	}

	protected void setBehaviorFactory(BehaviorFactory e)
	{
		behaviorFactory = e;
	}

	public final BehaviorFactory getBehaviorFactory()
	{
		return behaviorFactory;
	}

	protected void setShape(LayoutView r)
	{
		shape = r;
	}
	
	/**
	 * Returns the layout view ({ shape }).
	 */	
	public final LayoutView getLayout()
	{
		return shape;
	}
	
	public LayoutView getLayoutView()
	{
		return shape;
	}

	public LayoutView getViewNode()
	{
		return shape;
	}

	public NameDictionary getNameRegistry()
	{
		return getEventTable();
	}

	public void attachTo(ResourceBank resources, PairSet rules)
	{
		applyPairs(resources, rules);
	}

	/**
	 * The start phase after attachTo's request phase (AppCore calls them as a scene is entered):
	 * starts the rules on the resources, as the widget factory's prepare does.
	 */
	public void detach(ResourceBank resources)
	{
		transform(resources);
	}

	public void setInputHandler(Visitor input)
	{
		this.inputHandler = input;
	}

	public final Visitor getInputHandler()
	{
		return inputHandler;
	}

	/**
	 * Rows 10 to 13, 20, 21 and 23 to 28 are built here. Row 10 defers to createModel by column,
	 * and rows 12 and 13 both give a plain SceneNode. Classes built without row and column use
	 * their own defaults: row 21 gives a ShapeEntity at 21, 0, and row 11 an ActorEntity at 11, 0.
	 * Any other row goes to createScreen with the original arguments.
	 */
	protected Object createObject(int row, int column, Object data)
	{
		SceneNode e = null;
		switch (row)
		{
			case 10:
			{
				e = createModel(column);
			}
			break;
			case 12:
			{
				e = new SceneNode(this, row, column);
			}
			break;

			case 20:
			{
				e = new ActorShapeEntity(this, row, column);
			}
			break;

			case 21:
			{
				e = new ShapeEntity(this);
			}
			break;

			case 13:
			{
				e = new SceneNode(this, row, column);
			}
			break;

			case 11:
			{
				e = new ActorEntity(this);
			}
			break;
			
			case 24:
			{
				e = new Kind24Node(this);
			}
			break;
			
			case 25:
			{
				e = new Kind25Node(this);
			}
			break;
		
			case 27:
			{
				e = new Kind27Node(this, row, column);
			}
			break;
			
			case 28:
			{
				e = new Kind28Node(this, row, column);
			}
			break;
			
			case 26:
			{
				e = new Kind26Node(this, row, column);
			}
			break;
			
			case 23:
			{
				e = new Kind23Node(this);
			}
			break;
		}
		return (e != null) ? e : createScreen(row, column, data);
	}

	/**
	 * Makes what the node kinds above do not cover; null when there is nothing.
	 */
	protected Object createScreen(int type, int flags, Object args)
	{
		return null;
	}
	
	/**
	 * Creates a model entity of the given kind.
	 */
	protected Entity createModel(int column)
	{
		// Columns 1 to 5 select a specialised Entity, e.g. column 1 a TouchHandler tied to the
		// shared InputManager; any other column, including 0 and negatives, gives a plain Entity.
		Entity e = null;
		switch (column)
		{
			case 4:
			{
				e = new DrawableEntity(this, column);
			}
			break;
			case 1:
			{
				e = new TouchHandler(this, column, InputManager.getInstance());
			}
			break;
			case 2:
			{
				e = new ListenerEntity(this, column);
			}
			break;
			case 3:
			{
				e = new CornerResizer(this, column);
			}
			break;
			case 5:
			{
				e = new RedirectEntity(this, column);
			}
			break;
			default:
			{
				e = new Entity(this, column);
			}
		}		
		return e;
	}
	
	public final NameDictionary getEventTable()
	{
		// Created on first call; the constructor triggers this through initEventTable, so the
		// table exists from then on.
		if (eventTable == null)
		{
			eventTable = new NameDictionary();
		}
		return eventTable;
	}
	
	protected void initEventTable(NameDictionary dict)
	{
		// Registers NodeUtils.STATE_NAMES under group 10; an override that skips this call leaves
		// them out.
		dict.defineAll(10, NodeUtils.STATE_NAMES);
	}

	public String nextName(int row, int column, String parent)
	{
		// Example: counter 7 and parent "row" give "row7", which qualifiedName then turns into the
		// name for this row and column; the counter becomes 8.
		String n = Integer.toString(nameCounter ++);
		if (parent != null)
		{
			n = parent + n;
		}
		Dictionary table = getEventTable();
		if (table != null)
		{
			n = table.qualifiedName(row, column, n);
		}
		return n;
	}

	public int registerRule(ConditionSet p)
	{
		// An already registered rule is not added again; the returned index is its position, which
		// shifts when removeRule drops an earlier entry.
		if (!entities.contains(p))
		{
			entities.add(p);
		}
		return entities.indexOfFrom(p, 0);
	}
	
	protected final int findRuleIndex(PairSet pairs)
	{
		// Returns the first rule, in registration order, whose pairs are all contained in the
		// given set, or -1.
		int result = -1;
		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			ConditionSet p2 = (ConditionSet)entities.get(i);
			PairSet pairs2 = p2.getPairs();
			if (pairs.containsAll(pairs2))
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	protected final boolean removeRule(PairSet p)
	{
		boolean result = false;
		// Only the first match is removed; other rules matching the same pairs stay.
		int i = findRuleIndex(p);
		if (i != -1)
		{
			entities.removeAt(i);
			result = true;
		}
		return result;
	}
	
	protected final ObjectArray collectRules(int row, int column, ObjectArray result)
	{
		// Walks backwards, so results come newest first and findFirstRule returns the most recent
		// match. A null list is created only when something matches, so null comes back when
		// nothing does.
		for (int i = entities.size() - 1; i >= 0; i --)
		{
			ConditionSet p = (ConditionSet)entities.get(i);
			if (p.hasPair(row, column, true))
			{
				if (result == null)
				{
					result = new ObjectArray(4, 8);
				}
				result.add(p);
			}
		}
		return result;
	}
	
	public final ConditionSet findFirstRule(int row, int column)
	{
		// Clearing is needed because collectRules appends to the shared buffer.
		queryResults.clear();
		collectRules(row, column, queryResults);
		return queryResults.size() > 0 ? (ConditionSet)queryResults.first() : null;
	}
	
	public final ConditionSet findRuleAt(CellKey cell)
	{
		return findFirstRule(cell.row(), cell.column());
	}
	
	public final AnimMapperBase findTargetAt(int row, int column)
	{
		AnimMapperBase result = null;
		queryResults.clear();
		collectRules(row, column, queryResults);
		int count = queryResults.size();
		// Returns the newest matching rule that is an AnimMapperBase, skipping newer matches of
		// other types.
		for (int i = 0; i < count; i++)
		{
			Object item = queryResults.get(i);
			if (item instanceof AnimMapperBase)
			{
				result = (AnimMapperBase)item;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Same search as findTargetAt, for FrameSet matches.
	 */
	public final FrameSet findPointAt(int row, int column)
	{
		FrameSet result = null;
		queryResults.clear();
		collectRules(row, column, queryResults);
		int count = queryResults.size();
		for (int i = 0; i < count; i++)
		{
			Object item = queryResults.get(i);
			if (item instanceof FrameSet)
			{
				result = (FrameSet)item;
				break;
			}
		}
		return result;
	}
	
	private void applyRules()
	{
		ResourceBank t = getCreator();
		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			ConditionSet p = (ConditionSet)entities.get(i);
			p.applyPairs(t, null);
		}
	}
	
	public void applyPairs(ResourceBank resources, PairSet rules)
	{
		// The base element is applied first, then each rule in registration order with the same
		// bank and pairs.
		super.applyPairs(resources, rules);
		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			ConditionSet p = (ConditionSet)entities.get(i);
			p.applyPairs(resources, rules);
		}
	}


	public void transform(ResourceBank target)
	{
		// Each rule is started after the base transform, in registration order.
		super.transform(target);
		int count = entities.size();
		for (int i = 0; i < count; i++)
		{
			ConditionSet p = (ConditionSet)entities.get(i);
			p.start(target);
		}
	}

	public void attach(ResourceBank resources)
	{
		// Same as attachTo with an empty pair set.
		this.applyPairs(resources, PairSet.EMPTY);
	}

	public AnimMapperState createBinding(SceneNode e, ColoredElement e2, AnimChannel c)
	{
		return new AnimMapperState(e, e2, c);
	}

	protected int computeLayer(SceneNode e)
	{
		// Row 10 nodes get kind 3; every other row gets the static kind of ComposedTransform.
		return e.row() == 10 ? 3 : ComposedTransform.getStaticKind();
	}
	
	protected Transform createFilter(SceneNode e)
	{
		Transform f = null;
		f = e.getPaint();
		// A node without paint gets no filter.
		return f == null ? null : f.copyNode(1);
	}
	
	protected ShapeNode createMaterial(SceneNode e)
	{
		return SceneNode.getDefaultShape(); 
	}
	
	protected int computeFlags(SceneNode e)
	{
		// EntityUpdater uses this only for nodes still in state -1.
		return e.getBaseHeight();
	}

	/**
	 * Extension point for creating stacks (transform and rendering state)
	 */
	public MatrixStack createBuffer(int size)
	{
		// ActorEntity asks for size 16 here through createMotionState; overrides may return
		// another MatrixStack.
		return new ObjectStack(size);
	}
	
////
//// Entity factory
////
	
	/**
	 * Creates an entity of type { type } and lays it out at { row } and
	 * { column }.
	 */
	public final SceneNode createEntity(int type, int row, int column, boolean dispose)
	{
		// The object from create must be a SceneNode or the cast throws ClassCastException; layout
		// flags come from SceneNode.layoutFlags for the row and the dispose flag.
		SceneNode e = (SceneNode)create(type);
		e.setLayout(row, column, SceneNode.layoutFlags(row, dispose));
		return e;
	}
	
	/**
	 * Creates a plain entity (type 13) at { row } and { column }.
	 */
	public final SceneNode createEntityAt(int row, int column, boolean dispose)
	{
		return createEntity(13, row, column, dispose);
	}

	/**
	 * Creates a plain entity with row and column both set to { kind }.
	 */
	public final SceneNode createEntityOfKind(int kind, boolean dispose)
	{
		// Example: kind 5 gives a type-13 node laid out at row 5, column 5.
		return createEntityAt(kind, kind, dispose);
	}
	
	public SceneNode createEntity(int kind, boolean dispose)
	{
		return createEntityOfKind(kind, dispose);
	}

	public SceneNode getNode(int type)
	{
		return createDefaultEntity(type);
	}

	/**
	 * Creates a plain entity with row and column both set to { type }.
	 */
	public final SceneNode createDefaultEntity(int type)
	{
		// Passes dispose false; getNode is the same call.
		return createEntityOfKind(type, false);
	}
	
////
//// Spatial grid
////
	
	protected SpatialGrid createEntityGrid()
	{
		// The grid's flag is read from hasBits(1, 1) when the grid is built, and its size is 16.
		return new SpatialGrid(this, hasBits(1, 1), 16);
	}
	
	/**
	 * Lazy initialization - create on demand
	 */
	protected final SpatialGrid getEntityGrid()
	{
		if (grid == null)
		{
			grid = createEntityGrid();
		}
		return grid;
	}
	
	public void addToGrid(SceneNode e)
	{
		// Builds the grid if needed, then files the node under its own row and column.
		getEntityGrid().insert(e);
	}
	
	public void releaseEntityGrid()
	{
		// After release, the next getEntityGrid call builds a new, empty grid.
		if (grid != null)
		{
			grid.dispose();
			grid = null;
		}
	}
	
	public void addRulesToGrid(PairSet rules)
	{
		SpatialGrid target = getEntityGrid();
		int count = rules.size();
		for (int i = 0; i < count; i++)
		{
			int row = rules.keyAt(i);
			int column = rules.valueAt(i);
			// Only the cell creation matters here; the returned list is not kept.
			target.findCell(row, column, false);
		}
	}

	/**
	 * Sets up paint, material, input handler and state of each created node.
	 */
	class EntityUpdater extends AbstractSink
	{
		public int process(Object item)
		{
			if (item instanceof SceneNode)
			{
				SceneNode nodeControl = ((SceneNode)item);
				// Entity instances keep their paint and material; only the listener and state
				// steps below apply to them.
				if (!(nodeControl instanceof Entity))
				{
					// -1 means no paint, so a paintless node gets one unless computeLayer returns
					// -1; a row-10 node already of kind 3 keeps its paint and filter.
					int old = (nodeControl.paint != null) ? nodeControl.paint.getKind() : -1;
					int current = computeLayer(nodeControl);
					if (old != current)
					{
						nodeControl.setPaint(VectorFactory.create(current));
						nodeControl.setFilter(createFilter(nodeControl));
					}
					if (nodeControl.bounds == null)
					{
						// Material is set only on nodes with no bounds yet.
						nodeControl.setMaterial(createMaterial(nodeControl));
					}
				}
				if (inputHandler != null)
				{
					nodeControl.addListener(inputHandler);
				}
				// Only nodes in state -1 get the computed state; any other state is left alone.
				if (nodeControl.state == -1)
				{
					int flags = computeFlags(nodeControl);
					nodeControl.setState(flags);
				}
			}
			return 0;
		}
	}
}
