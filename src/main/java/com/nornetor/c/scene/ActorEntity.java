/*
 * A scene node that can be moved by a Body controller and that keeps its own list of attached
 * objects, plus a motion MatrixStack obtained from its GameWorld owner. setDepth is the per-step
 * entry point. It advances the elapsed time, the controller and SceneNode's own step only while
 * the attached list is empty. When the state is non-zero, it refreshes the state and rebuilds the
 * motion stack both before and after that step. Replacing the controller disposes the previous
 * one, and dispose also releases the owner's entity grid.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.al.scene.TouchHandler;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.c.log.Log2;
import com.nornetor.c.lookup.CellArrayFactory;
import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.ab.tool.AbstractSelectionTool;
import com.nornetor.scene.node.Panel;
import com.nornetor.graphics.sprite.ByteImage;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;

public class ActorEntity extends SceneNode
{
	/**
	 * Number of completed setDepth calls; the controller advances only once this is above zero, so
	 * the first call never advances it.
	 */
	private int updateCount;
	private SceneNode parentEntity;
	/**
	 * Count of AbstractSelectionTool instances currently in children2, kept in step by addChild
	 * and removeChild.
	 */
	private int activeSubCount;
	protected Body motionController;
	private ObjectArray children2 = new ObjectArray(4, 8, new CellArrayFactory());
	private final MatrixStack motionState;
	/**
	 * Sum of setDepth deltas, added only while children2 is empty.
	 */
	private int elapsedTime;
		
	/**
	 * Constructs an entity of type 11.
	 * 
	 * @see #ActorEntity(GameWorld, int, int)
	 */
	public ActorEntity(GameWorld world)
	{
		this(world, 11, 0);
	}
	
	/**
	 * Constructs entity using the specified world.
	 */
	public ActorEntity(GameWorld world, int row, int column)
	{
		super(world, row, column);
		addFlags(1048576);
		setFlagsMasked(2, 98304);
		setMaterial(getDefaultShape());
		// createMotionState is overridable and runs here, before subclass field initialisers; it
		// also needs owner to be a GameWorld already set by the SceneNode constructor.
		motionState = createMotionState();
	}
	
	public ActorEntity(ActorEntity source)
	{
		super(source);
		this.elapsedTime = source.elapsedTime;
		// The copy takes the source's elapsed time but gets a fresh motion stack; the attached
		// list, the counters and the controller start empty.
		this.motionState = createMotionState();
	}
	
	/**
	 * Releases the motion controller and the world's entity grid.
	 */
	public void dispose()
	{
		super.dispose();
		if (motionController != null)
		{
			// Passing null disposes the current controller and clears the field.
			setMotionController(null);
		}
		((GameWorld)owner).releaseEntityGrid();
	}
	
	/**
	 * Extension point for subclasses creating more specific stacks (transform
	 * and state).
	 * 
	 * @see #ActorEntity(ActorEntity)
	 * @see GameWorld#createBuffer(int)
	 */
	protected MatrixStack createMotionState()
	{
		return ((GameWorld)owner).createBuffer(16);
	}
	
	public GameWorld getWorld()
	{
		return getRoot();
	}

	public GameWorld getScreen()
	{
		return getRoot();
	}

	public Entity getCollider()
	{
		return getColliderAt(1); 
	}

	/**
	 * Returns the collider if it is a TouchHandler, else null.
	 */
	public final TouchHandler getTouchHandler()
	{
		return (collider instanceof TouchHandler ? (TouchHandler)collider : null);
	}

	/**
	 * The collider must be a TouchHandler or the cast throws ClassCastException. The filter mode
	 * is set only when one of the low four bits is set: bits 0x12 set it, 0x10 does not.
	 */
	protected void applyShapeFlags(int bits)
	{
		setFlagsMasked(2, 256);
		TouchHandler handler = (TouchHandler)getCollider();
		handler.setChildMode(defaultShapeKind());
		handler.setDefaultFilter(bits);
		if ((bits & 0xf) != 0)
		{
			handler.setFilterMode(-2147483647);
		}
	}
	
	protected int defaultShapeKind()
	{
		return 1;
	}

	public void stopMotion()
	{
		TouchHandler h = getTouchHandler();
		if (h != null)
		{
			h.resetPointers();
		}
		// Pointers are reset only when the collider is a TouchHandler; state 0 is set either way.
		setState(0);
	}

	public void save()
	{
		Log2.failUnimplemented("SentityManager", "save");
	}
	
////
//// Motion
////
	
	protected void setMotionController(Body behavior)
	{
		// Passing the current controller does nothing; otherwise the old one is disposed before
		// the new one, possibly null, is stored.
		if (behavior != motionController)
		{
			if (motionController != null)
			{
				motionController.dispose();
			}
			motionController = behavior;
		}
	}
	
	public final Body getMotionController()
	{
		return motionController;
	}
	
	protected void resetMotion()
	{
		NodeUtils.fireToTree(this, 0, 256);
		updateBehaviorFlags();
		setStateTime(0);
	}

	/**
	 * Example: empty children2, state 0, second call with delta 16. elapsedTime grows by 16, the
	 * controller advances by 16 if flag 1048576 is set, SceneNode.setDepth runs, and updateCount
	 * becomes 2. With attached objects only the state refresh steps and the counter run.
	 */
	public void setDepth(int delta)
	{
		if (!hasChildren())
		{
			elapsedTime += delta;
		}
		// The refresh runs on both sides of the step, so state, parentEntity's children and the
		// motion stack see first the time set here and then the step's result.
		if (state != 0)
		{
			updateBehaviorFlags();
			setStateTime(elapsedTime);
			updateChildrenOf(parentEntity);
			refreshState();
			syncMotionState();
		}
		if (!hasChildren())
		{
			if ((motionController != null) && (updateCount > 0) && hasFlag(1048576))
			{
				motionController.advance(delta);
			}
			super.setDepth(delta);
		}
		if (state != 0)
		{
			updateChildrenOf(parentEntity);
			refreshState();
			syncMotionState();
		}
		updateCount ++;
	}
	
	public final long getElapsedTime()
	{
		// elapsedTime is an int, so it wraps past Integer.MAX_VALUE before this widening to long.
		return elapsedTime;
	}
	
	public final void syncMotionState()
	{
		// Rebuilt only while hasBits(2, 98304) holds; the stack is reset before applyStack, whose
		// second argument is bit 32768 of the same group.
		if (hasBits(2, 98304))
		{
			motionState.reset();
			applyStack(motionState, hasBits(2, 32768));
		}
	}

	/**
	 * Returns the number of children of { parentType }, or copies them into
	 * { matched } if it is given.
	 */
	public final int countMatching(Entity parentType, ObjectArray matched)
	{
		ObjectArray children = parentType.getChildren();
		// With matched null nothing is copied and only the child count comes back.
		return (matched == null) ? children.size() : Entity.copyChildren(children, matched);
	}
	
	public void setParentEntity(SceneNode newParent)
	{
		this.parentEntity = newParent;
	}
	
	public final SceneNode getParentEntity()
	{
		return parentEntity;
	}

	//
	// Children
	//
	
	public void addChild(Object child)
	{
    	// Duplicates are ignored, so each AbstractSelectionTool is counted once in activeSubCount.
    	if (!children2.contains(child))
    	{
			children2.add(child);
			if (child instanceof AbstractSelectionTool)
			{
				activeSubCount ++;
			}
		}
	}

	public void removeChild(Object child)
	{
		int index = children2.indexOf(child);
		// Objects not in the list are ignored and leave activeSubCount unchanged.
		if (index != -1)
		{
			children2.removeAt(index);
			if (child instanceof AbstractSelectionTool)
			{
				activeSubCount --;
			}
		}
	}
	
	public final boolean hasChildren()
	{
		// A non-empty list stops setDepth from advancing the time, the controller and SceneNode's
		// step.
		return children2.size() > 0;
	}
	
	public final boolean hasActiveSubs()
	{
		return activeSubCount > 0;
	}

	public boolean handlePointer(PointerTrack track, Vector3 from, Vector3 to)
	{
		return false;
	}

	/**
	 * Creates an image buffer of the panel's size and binds the panel to it.
	 */
	public ImageData createImage(Panel panel)
	{
		GameWorld owner = (GameWorld)this.owner;
		// The owner's viewport must be an ImageFactory or the cast throws ClassCastException.
		ImageFactory f = (ImageFactory)owner.getViewport();
		f.newBuffer(2);
		ByteImage img = f.newBuffer(2);
		// The image takes the panel's width and height as they are at this call; the panel is then
		// bound with the world's layout, this actor and the image.
		img.setData(2, panel.getWidth(), panel.getHeight(), null);
		panel.bind(owner.getLayout(), this, img);
		
		return img;
	}
}
