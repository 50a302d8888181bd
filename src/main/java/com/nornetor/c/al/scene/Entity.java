/*
 * Wraps a parent SceneNode, sharing or copying its paint, back paint and bounds, and routes input
 * events. The routing stores an event binding (type in property group 3, typeMask, extraMask,
 * payload) and a key filter (filterMode, lastMode). dispatchEvent either handles an accepted event
 * locally through applyAlpha or forwards it to the TouchHandler, and it re-runs pointer events
 * through dispatchPointer. Unconsumed non-pointer events go on to interactive children. An entity
 * that has a childList acts as a selection group: setChild selects entries via onStateChanged and
 * tells the sibling TouchHandler through notifyChanged. The static scratch arrays and the depth
 * counter are shared by all entities.
 */
package com.nornetor.c.al.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.SweepCache;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.q.node.ShapeNode;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.input.event.EventMatcher;
import com.nornetor.input.event.InputConsumer;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.core.util.CountingSink;
import com.nornetor.scene.node.LayoutView;

public class Entity extends SceneNode {
	/**
	 * Indexed by depth - 1 in dispatchPointer, with one slot for each forwarding level; with two
	 * slots, depth must stay at 1 or 2 there.
	 */
	private static final Ray3D[] scratchRenderers = new Ray3D[2];
	private static final LayoutView[] scratchTargets = new LayoutView[2];
	/**
	 * One matcher reused by every dispatchPointer call; its event is set only at the outermost
	 * level.
	 */
	private static final EventMatcher sharedPipeline = new EventMatcher();
	/**
	 * Number of forwards to the TouchHandler in progress; dispatchEvent raises it before
	 * forwarding and lowers it afterwards.
	 */
	static int depth;
	protected SceneNode parentNode;
	protected ItemPolicy renderer;
	protected InputConsumer listener;
	private LayoutView handler;
	private TouchHandler parentEntity;
	/**
	 * -2147483647 accepts any key code; any other value, including the initial Integer.MIN_VALUE,
	 * must equal the event's keyCode.
	 */
	private int filterMode = Integer.MIN_VALUE;
	/**
	 * Event id that selects the key branch of applyAlpha.
	 */
	private int lastMode = 1;
	private int typeMask = -1;
	private int extraMask = -1;
	/**
	 * Tag code of the pointer target recorded when an id-16 event selects this entity; it is
	 * compared with the target of a later id-256 event.
	 */
	private int lastRevision = -1;
	private Object payload;
	/**
	 * Non-null only for group entities; hasChildren tests it, and getChildren falls back to the
	 * nearest ancestor's list.
	 */
	private ObjectArray childList;
	/**
	 * setChild keeps at most one entry in mode 1 and appends in mode 2; in mode 0 it stores
	 * nothing.
	 */
	int childMode;
	static {
		// Only the rays are preallocated; dispatchPointer overwrites the scratchTargets slots on
		// every call.
		for (int i = 0; i < scratchRenderers.length; i++) {
			scratchRenderers[i] = new Ray3D();
		}
	}
	
	public Entity (GameWorld parent, int tag) {
		super(parent, 10, tag);
		setState(0, true);
		// 50331664 is 33554432 + 16777216 + 16, so by default setTransform, setInverseTransform
		// and setShape share the given objects instead of copying them.
		addFlags(50331664);
		setDefaultFilter(15359);
	}
	
	public Entity (Entity source) {
		super(source);
		// A copy starts unwired; setParentNode and setListener must be called again, and handler,
		// parentEntity and lastRevision keep their initial values.
		parentNode = null;
		listener = null;
		renderer = null;
		filterMode = source.filterMode;
		lastMode = source.lastMode;
		typeMask = source.typeMask;
		extraMask = source.extraMask;
		payload = source.payload;
		if (source.childList != null) {
			childList = (ObjectArray)source.childList.cloneArray();
		}
		childMode = source.childMode;
		// Clearing 2097152 makes the copy start unselected even if the source was selected.
		clearFlags(2097152);
	}	

	@Override
	public Object copy () {
		return new Entity(this);
	}

	@Override
	protected final int kindCode () {
		return 4;
	}

	@Override
	protected void onReset () {
		super.onReset();
	}

	public void setParentNode (SceneNode node) {
		// node must be non-null, because its paint, back paint and bounds are read at once; a node
		// that is also an ItemPolicy becomes the renderer.
		parentNode = node;
		if (node instanceof ItemPolicy) {
		    setRenderer((ItemPolicy)node);
		}
		setTransform(node.getPaint());
		setInverseTransform(node.getBackPaint());
		setShape(node.getBoundsNode());
	}

	public final SceneNode getParentNode () {
		return parentNode;
	}
	
	public void setTransform (Transform transform) {
		// Flag 16777216 chooses between storing the given transform itself and storing a copy of
		// it.
		if (hasFlag(16777216)) {
			setPaint(transform);
		} else {
			setPaint((Transform)transform.copy());
		}
	}

	public void setInverseTransform (Transform transform) {
		if (hasFlag(16777216)) {
			setBackPaint(transform);
		} else {
			setBackPaint((Transform)transform.copy());
		}
	}

	public void setShape (ShapeNode bounds) {
		// Same choice as setTransform, controlled by flag 33554432.
		if (hasFlag(33554432)) {
			setBounds(bounds);
		} else {
			setBounds((ShapeNode)bounds.copy());
		}
	}
    
    public void setFilter (int mask, int lastMode) {
    	this.filterMode = mask;
    	this.lastMode = lastMode;
    }
    
    public void setFilterMode (int mode) {
    	setFilter(mode, lastMode);
    }
    
    public final int getFilterMode () {
    	return filterMode;
    }
    
    public final void setEvent (int type, int code, int modifiers, Object payload) {
    	// Clearing every bit of group 3 before ORing means the group afterwards holds exactly
    	// type.
    	clearPropertyBits(3, -1);
    	setPropertyBits(3, type);
    	setTypeMask(code, modifiers);
    	this.payload = payload;
    }
    
    public final void setEventTyped (int type, int code, int modifiers) {
    	setEvent(type, code, modifiers, null);
    }
    
    /**
     * Code and modifiers become -1, and the payload becomes null.
     */
    public final void setTypeOnly (int type) {
    	setEventTyped(type, -1, -1);
    }
    
    /**
     * This overload and the ones below it are aliases that forward unchanged to setEventTyped or
     * setEvent.
     */
    public final void bind (int type, int code, int modifiers) {
    	setEventTyped(type, code, modifiers);
    }

    public final void bindEvent (int type, int code, int modifiers) {
    	setEventTyped(type, code, modifiers);
    }

    public final void configure (int type, int code, int modifiers) {
    	setEventTyped(type, code, modifiers);
    }

    public final void setAction (int type, int code, int modifiers) {
    	setEventTyped(type, code, modifiers);
    }

    public final void bindWith (int type, int code, int modifiers, Object payload) {
    	setEvent(type, code, modifiers, payload);
    }

    public final void bindEventWithArgs (int type, int code, int modifiers, Object payload) {
    	setEvent(type, code, modifiers, payload);
    }

    public final void configure (int type, int code, int modifiers, Object payload) {
    	setEvent(type, code, modifiers, payload);
    }

    public final void setArgs (int type, int code, int modifiers, Object payload) {
    	setEvent(type, code, modifiers, payload);
    }

    public final void setAction (int type, int code, int modifiers, Object payload) {
    	setEvent(type, code, modifiers, payload);
    }

    /**
     * On a collider the mode is its event type (callers pass Integer.MIN_VALUE, which hands the
     * event to the screen's isEventConsumed).
     */
    @Override
    public void setMode (int type) {
    	setTypeOnly(type);
    }

    /**
     * On a collider the flags that screens set are its event type, as setTypeOnly (4 closes the
     * screen); the tag code is set through setCornerId.
     */
    @Override
    public void setFlags (int type) {
    	setTypeOnly(type);
    }

    public final void setMask (int type) {
    	setTypeOnly(type);
    }

    public final void setMinValue (int type) {
    	setTypeOnly(type);
    }

    /**
     * Property group 3 holds the event type.
     */
    public final int getFlagGroup (int group) {
    	return getPropertyBits(group);
    }

    public final Object getArgs () {
    	return getEventPayload();
    }

    public final int getTargetType () {
    	return getTypeMask();
    }

    protected final void setPropertyBits (int group, int bits) {
    	orFlags(group, bits);
    }

    protected final void clearPropertyBits (int group, int bits) {
    	clearFlagsAt(group, bits);
    }

    public final int getPropertyBits (int group) {
    	return getWord(group);
    }

    public final boolean hasPropertyBits (int group, int bits) {
    	return hasAllFlagsAt(group, bits);
    }

    /**
     * Copies the type, both masks and the payload reference, so both entities then point to the
     * same payload object.
     */
    public final void copyEvent (Entity source) {
    	setEvent(source.getPropertyBits(3), source.typeMask, source.extraMask, source.payload);
    }

    protected void setRenderer (ItemPolicy renderer) {
		this.renderer = renderer;
	}

	public void setListener (InputConsumer listener) {
		this.listener = listener;
	}

	public final void setConsumer (InputConsumer listener) {
		setListener(listener);
	}
	
	public final void setInteractive (boolean interactive) {
		// dispatchEvent passes events only to children with flag 1024, so this decides whether a
		// child is reached.
		setFlag(1024, interactive);
		onInteractiveChanged(interactive);
	}
	
	public final boolean isInteractive () {
		return hasFlag(1024);
	}

	public void setDefaultFilter (int mask) {
		// Only the bits in 15359 are cleared before the OR, so mask bits outside 15359 build up
		// across calls.
		clearPropertyBits(1, 15359);
		setPropertyBits(1, mask);
	}

	public final void setAcceptMask (int mask) {
		setDefaultFilter(mask);
	}

	public final void setModeFlags (int mode) {
		setFilterMode(mode);
	}

	/**
	 * Sets or clears a flag bit in the given flag word.
	 */
	protected final void setStateFlag (int word, int mask, boolean on) {
		setFlagAt(word, mask, on);
	}

	/**
	 * Hook run when setInteractive changes the interactive flag.
	 */
	protected void onInteractiveChanged (boolean interactive) {
	}

	/**
	 * The corner id is the tag code that events report for this entity.
	 */
	public final void setCornerId (int id) {
		// Calls SceneNode's setFlags directly, skipping this class's override, which treats the
		// value as an event type.
		super.setFlags(id);
	}

	public final void setFilterFlags (int mask) {
		setDefaultFilter(mask);
	}

	public final int getDefaultFilter () {
		return getPropertyBits(1);
	}
	
	@Override
	public final boolean acceptsEvent (PooledObject object) {
		boolean result = false;
		if (super.acceptsEvent(object)) {
			// key events must also match the filtered key code
			if ((object.id&15) != 0) {
				// Example: with filterMode 65, a key event with keyCode 65 passes and one with 66
				// fails; with -2147483647 both pass. Any event whose id has one of the low four
				// bits set is cast to IndexedEvent.
				if (filterMode == -2147483647 || filterMode == ((IndexedEvent)object).keyCode) {
					result = true;
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void startLoad (PooledObject object) {
		// A load goes through the same routing as an event.
		dispatchEvent(object);
	}

	@Override
	public void dispatchEvent (PooledObject object) {
		// An id with any bit of 0x1bf0 counts as a pointer event, and this method never passes
		// such an event to children.
		boolean pointerEvent = (object.id&0x1bf0) != 0;
		if (acceptsEvent(object)) {
			// The event is handled locally when there is no handler, when this entity is the
			// TouchHandler and the event is not a pointer event, or when the TouchHandler rejects
			// it; parentEntity must be set whenever handler is.
			if (handler == null || parentEntity == this && !pointerEvent || !parentEntity.acceptsEvent(object)) {
				applyAlpha(object);
			} else {
				// depth lets dispatchPointer pick its scratch slot, and a forwarded event returns
				// without reaching children.
				depth++;
				if (pointerEvent) {
					dispatchPointer((PointerEvent)object);
				} else {
					parentEntity.dispatchEvent(object);
				}
				depth--;
				return;
			}
		}
		// Children are tried for non-pointer events while dirty is false, even if this entity
		// rejected the event.
		if (!object.dirty && !pointerEvent) {
			ObjectArray children = this.children;
			if (children != null) {
				// The walk starts at the highest index and stops as soon as dirty becomes true, so
				// a child that sets it hides the event from lower children.
				int i = children.getNonNullCount();
				if (i > 0) {
					SceneNode[] array = (SceneNode[])children.getArray();
					i--;
					// interactive children get the event from last to first
					while (i >= 0 && !object.dirty) {
						SceneNode child = array[i--];
						if (child.hasFlag(1024)) {
							child.dispatchEvent(object);
						}
					}
				}
			}
		}
	}

	public void applyAlpha (PooledObject object) {
		if (renderer != null) {
			// The masked test means flag 1048576 (setFlagged) is set and 2097152 (set by
			// onStateChanged) is clear, so an unselected flagged entity selects itself in its
			// group.
			if (object.id == 16 && (getFlags()&0x300000) == 1048576) {
				refreshParent();
				lastRevision = ((PointerEvent)object).getTarget().tagCode();
			}
		}
		if (listener != null) {
			listener.handleEvent(object, this);
		}
		// parentNode must be set for any event the listener leaves non-dirty.
		if (!object.dirty) {
			parentNode.dispatchEvent(object);
		}
		if (renderer != null) {
			if ((object.id&0x1bf0) != 0) {
				// Among pointer ids, only 256 goes on to the selection logic.
				if (object.id != 256) {
					return;
				}
				boolean consume = false;
				PointerTrack target = ((PointerEvent)object).getTarget();
				// Both bits set means the entity is flagged and currently selected.
				if ((getFlags()&0x300000) == 3145728) {
					Entity next = findParentWithChildren();
					// In a mode-2 group, the entity leaves the group when the id-256 target
					// differs from the recorded one; the event counts as consumed either way.
					if (next.childMode == 2) {
						if (lastRevision != target.tagCode()) {
							detach();
						}
						consume = true;
					} else if (propagate()) {
						consume = true;
					}
				} else if (propagate()) {
					consume = true;
				}
				// A consumed event gets parentNode as its payload if still clean, and its pointer
				// track is cancelled once.
				if (consume) {
					if (!object.dirty) {
						object.setPayload(parentNode);
					}
					if (!target.isCancelled()) {
						target.cancel();
					}
				}
			} else if ((object.id&15) != 0 && object.id == lastMode) {
				IndexedEvent event = (IndexedEvent)object;
				int code = event.keyCode;
				if (InputManager.mapKeyCode(code) == -1) {
					// Flag 8388608 turns any such unmapped code into 65540, the only code this
					// switch acts on.
					if (hasFlag(8388608)) {
						code = 65540;
					}
					switch (code) {
					case 65540:
						if (propagate()) {
							if ((getFlags()&0x300000) == 1048576) {
								refreshParent();
							}
							if (!object.dirty) {
								event.setPayload(parentNode);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	protected void deliverEvent (PointerEvent event, Entity target) {
		if (target != null) {
			// When the target is the TouchHandler itself, the event goes to that handler's
			// parentNode instead of to its dispatchEvent; a null target is skipped.
			if (target == parentEntity) {
				target.parentNode.dispatchEvent(event);
			} else {
				target.dispatchEvent(event);
			}
		}
	}

	protected void renderEvent (PointerEvent event, Ray3D renderer, SweepCache targets) {
		renderEntity(event, this, renderer, targets);
	}
	
	protected static void renderEntity (PointerEvent event, Entity entity, Ray3D renderer, SweepCache targets) {
        RenderUtil.renderWithClip(entity, entity.backPaint, renderer, targets);
	}
	
	private void dispatchPointer (PointerEvent event) {
		PointerTrack target = event.getTarget();
		// dispatchEvent has already raised depth, so i is 0 at the outermost level and 1 for one
		// nested TouchHandler.
		int i = depth - 1;
		Ray3D renderer = scratchRenderers[i];
		scratchTargets[i] = handler;
		// Maps the pointer's x and y through this level's handler into this level's scratch ray.
		handler.drawOffset(target.getX(), target.getY(), renderer);
		if (i == 0) {
			// The track is given the shared scratch arrays only at the outermost level; deeper
			// levels just write their own slot.
			target.setCalibration(scratchRenderers, scratchTargets);
		}
		// Axis i is set for this level and set back to i - 1 afterwards, so the outer level sees
		// its own axis again.
		target.setAxis(i);
		ObjectArray array = parentEntity.pointerEvents;
		SweepCache targets = parentEntity.targets;
		if (i == 0) {
			sharedPipeline.setEvent(event);
		}
		// The TouchHandler's pointerEvents list is emptied and refilled from its targets through
		// the shared matcher before rendering.
		array.clear();
		targets.collect(array, sharedPipeline, 0);
		parentEntity.renderEvent(event, renderer, targets);
		int count = array.size();
		// The buffer holds one float per collected entity, and the local depth shadows the static
		// counter; entities get the event in collection order until it becomes dirty.
		float[] depth = targets.getBuffer().getValues();
		for (int j = 0; j < count && !event.dirty; j++) {
			Entity entity = (Entity)array.get(j);
			target.setGain(depth[j*1 + 0]);
			parentEntity.deliverEvent(event, entity);
		}
		if (i > 0) {
			target.setAxis(i - 1);
		}
	}
	
	public boolean propagate () {
		// It returns true only when queryFilter(0) is 1.
		int mode = queryFilter(0);
		if (mode == 1) {
			// With bit 16 of group 3 set, propagate also runs on every entry of getChildren, which
			// can be an ancestor's list, and their results are ignored.
			if (hasPropertyBits(3, 16)) {
				ObjectArray children = getChildren();
				if (children != null) {
					int count = children.size();
					for (int i = 0; i < count; i++) {
						((Entity)children.get(i)).propagate();
					}
				}
			}
			return true;
		}
		return false;
	}
	
	protected final int queryFilter (int event) {
		// Returns 0 when there is no renderer or the renderer is not selectable for event;
		// onStateChanged calls it for effect only.
		return renderer != null && renderer.isSelectable(event) ? renderer.getSize(parentNode, event) : 0;
	}

	@Override
	public void visit (Ray3D transform, float visibility, CountingSink graph) {
		// The parent node emits into graph first, then this entity takes its place, either as the
		// last item or in the matching slot of an ObjectArray last item.
		parentNode.visit(transform, visibility, graph);
		Object object = graph.getLast();
		if (object == parentNode) {
			graph.setLast(this);
		} else if (object instanceof ObjectArray) {
			ObjectArray children = (ObjectArray)object;
			int index = children.indexOfFrom(parentNode, 0);
			if (index != -1) {
				children.set(this, index);
			}
		}
	}
	
	protected TouchHandler findParentEntity () {
		// Only a last sibling that is a TouchHandler counts; any other last sibling gives null.
		Entity sibling = (Entity)NodeUtils.lastSibling(this);
		return sibling instanceof TouchHandler ? (TouchHandler)sibling : null;
	}
	
	@Override
	public ActorEntity getOwnerRoot () {
		return parentNode == null ? null : parentNode.getOwnerRoot();
	}
	
	public void ensureChildren () {
		if (childList == null) {
			childList = new ObjectArray(1, 16);
		}
	}

	public final boolean hasChildren () {
		return childList != null;
	}
	
	public final Entity findParentWithChildren () {
		Entity parent = this;
		// A TouchHandler is its own group even without a list; other entities climb their parents
		// until one has a child list, reaching null at the root.
		if (!(this instanceof TouchHandler)) {
			parent = (Entity)this.parent;
			while (parent != null && !parent.hasChildren()) {
				parent = (Entity)parent.parent;
			}
		}
		return parent;
	}
	
	public void setChild (Entity entity) {
		// childList must be non-null here.
		int count = childList.size();
		if (childMode == 1) {
			if (count > 0) {
				// ObjectArray.set returns the replaced entry; re-selecting the current entry
				// deselects it with 0 and then reselects it with 1 below.
				Entity item = entity == null ? (Entity)childList.removeAt(0) : (Entity)childList.set(entity, 0);
				item.onStateChanged(0);
			} else if (entity != null) {
				childList.add(entity);
			}
		} else if (childMode == 2) {
			if (entity == null) {
				int i = -1;
				while (++i < count) {
					((Entity)childList.get(i)).onStateChanged(0);
				}
				childList.clear();
			} else {
				childList.add(entity);
			}
		}
		if (entity != null) {
			entity.onStateChanged(1);
			// In mode 0 the entity is marked selected without being stored, and the group then
			// switches to mode 1 for later calls.
			if (childMode == 0) {
				setChildMode(1);
			}
		}
		// The sibling TouchHandler is notified after every call, clears included.
		notifyChanged();
	}
	
	protected void attachChild (Entity child, int state) {
		childList.remove(child);
		child.onStateChanged(state);
		// Bit 2 of state suppresses both this notification and the parent-node update in
		// onStateChanged.
		if ((state&2) == 0) {
			notifyChanged();
		}
	}
	
	public final Entity detachSelf () {
		// Selects a descendant found by NodeUtils.findDescendantByPoint in that descendant's
		// group, and returns it or null.
		Entity handler = findSibling();
		if (handler != null) {
			handler.refreshParent();
		}
		return handler;
	}
	
	protected Entity findSibling () {
		return (Entity)NodeUtils.findDescendantByPoint(this, 0, 1048576, 1, true);
	}
	
	public void notifyChanged () {
		TouchHandler handler = findParentEntity();
		if (handler != null) {
			// notifyChanged makes this entity the handler's owner; notifyIfCurrent gives ownership
			// back to the handler only while this entity is its selection root.
			handler.setOwner(this);
		}
	}

	public void notifyIfCurrent () {
		TouchHandler handler = findParentEntity();
		if (handler != null && handler.getSelectionRoot() == this) {
			handler.setOwner(handler);
		}
	}

	public final boolean isCurrent () {
		TouchHandler handler = findParentEntity();
		return handler != null && handler.getSelectionRoot() == this;
	}

	/**
	 * Releases every entry of the child list; does nothing without a list.
	 */
	public void clear () {
		if (childList != null) {
			setChild((Entity)null);
		}
	}

	public void setChildMode (int mode) {
		// Switching mode first releases every entry, so no entries carry over from the old mode; a
		// child list is required.
		if (childList.size() > 0) {
			setChild((Entity)null);
		}
		childMode = mode;
	}

	public void setFlagged (boolean flag) {
		setFlag(1048576, flag);
	}

	public void refreshParent () {
		Entity parent = this.findParentWithChildren();
		// Does nothing without a group or when the group's mode is 0.
		if (parent != null && parent.childMode != 0) {
			parent.setChild(this);
		}
	}

	public void detachWithMode (int flags) {
		// Only a selected entity is removed; detach passes 0, which deselects it and notifies both
		// its parent node and the TouchHandler.
		if (hasFlag(2097152)) {
			Entity parent = findParentWithChildren();
			if (parent != null) {
				parent.attachChild(this, flags);
			}
		}
	}

	public void detach () {
		detachWithMode(0);
	}

	public final ObjectArray getChildren () {
		ObjectArray children;
		// An entity without its own list reports the list of the nearest ancestor group.
		if (childList != null) {
			children = childList;
		} else {
			Entity parent = this.findParentWithChildren();
			children = parent != null ? parent.childList : null;
		}
		return children;
	}

	public final boolean isFlagged () {
		return hasFlag(2097152);
	}

	public final int getLastRevision () {
		return lastRevision;
	}

	public final int getTypeMask () {
		return typeMask;
	}

	public final Object getEventPayload () {
		return payload;
	}

	public void setHandler (LayoutView handler, TouchHandler parentEntity) {
		this.handler = handler;
		this.parentEntity = parentEntity;
	}

	public final void render (LayoutView handler, TouchHandler parentEntity) {
		setHandler(handler, parentEntity);
	}
	
	protected final void setTypeMask (int mask, int type) {
		typeMask = mask;
		extraMask = type;
	}
	
	public static int copyChildren (ObjectArray source, ObjectArray target) {
		int count = source.size();
		int i = -1;
		while (++i < count) {
			// Appends each entry's parentNode rather than the entity itself; the return value is
			// the source size.
			target.add(((Entity)source.get(i)).parentNode);
		}
		return count;
	}
	
	@Override
	public void onStateChanged (int flags) {
		// Bit 1 sets or clears selection flag 2097152; unless bit 2 is set, the parent node gets
		// the same flags and the renderer is queried with 1 or 2. Example: 1 selects and notifies,
		// 0 deselects and notifies, 3 selects silently.
		boolean enabled = (flags&1) != 0;
		setStateFlag(0, 2097152, enabled);
		if ((flags&2) == 0) {
			parentNode.onStateChanged(flags);
			if (enabled) {
				queryFilter(1);
			} else {
				queryFilter(2);
			}
		}
	}
}
