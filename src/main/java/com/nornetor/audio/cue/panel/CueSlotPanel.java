/*
 * Shows a launcher's ammo as counter items in a sliding backdrop. bindBuilding listens to the
 * building and binds its first launcher, which builds one item per ammo kind, selects the current
 * ammo and makes three emitter bars that bindBuilding or onStateChanged add to the effects
 * container. Launcher events keep the items in step: a collision adds a unit, an emptied item is
 * launched out into cueBuffer, and entering state 2 on an item switches the launcher's ammo. In
 * state 100, onDepthChanged pays out one item per 750 ms step into the stats panel.
 */
package com.nornetor.audio.cue.panel;
import com.nornetor.scene.node.SceneBuilder;


import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.core.game.play.GameFlow;
import com.nornetor.c.l.effect.TextEmitter;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.LaunchListener;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.core.game.play.cue.LevelController;
import com.nornetor.core.lookup.PairList;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.lookup.PairSetUtils;
import com.nornetor.core.match.NodeMatcher;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.DisposeUtil;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Paintable;
import com.nornetor.core.scene.NodeHandler;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.layout.GridNode;
import com.nornetor.core.state.StateListener;
import com.nornetor.core.state.StateSource;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.array.ObjectArray;

/**
 * Renders the ammo slot panel of a launcher.
 *
 */
public class CueSlotPanel extends SceneNode implements StateListener, LaunchListener {
	/**
	 * Set and cleared by bindBuilding. bindLauncher, createSlot and the event handlers dereference
	 * it, so they need a bound building.
	 */
	private AbstractBuilding building;
	private Launcher launcher;
	private PanelButtonLayout layout;
	private SceneNode container;

	/**
	 * Recreated on every non-null launcher bind and finished on unbind. The left and right bars
	 * carry the bursts, and the pulse bar carries the payout text.
	 */
	private BaseEmitter  leftBar, rightBar;
	private TextEmitter  pulseBar;

	/**
	 * Holds items launched out of the panel until they are disposed.
	 */
	private ObjectArray cueBuffer;
	/**
	 * The second counter item at bind time. The text backdrop is positioned against it only while
	 * it stays at index 1 of the backdrop.
	 */
	private SceneNode lastSlot;
	/**
	 * Counts the payout steps already handled in state 100. It is reset when the building leaves
	 * state 0, so each 750 ms step pays at most once.
	 */
	private int pendingSteps;
	private float offset = 0.0f;
	
	private int    spacing = 4;
	private float  alpha = 0.7f;
	/**
	 * Layout flags: bit 8 picks the sign of the horizontal separation, and bit 0x10 places the
	 * text above its anchor. The default of 9 has bit 8 set and bit 0x10 clear.
	 */
	private int    flags6 = 9;
	
	/**
     * Creates the panel.
     * @param hub the scene builder
	 */
	public CueSlotPanel(SceneBuilder hub) {
		super(hub, 552, 0);
		// Two child slots: slot 0 holds the item backdrop and slot 1 the optional text backdrop.
		initChildren(2, false);
		setFlags(2, 132);
	}
	

	@Override
	protected void onDispose() {
		super.onDispose();
		if (building != null) {
			building.removeObserver(this);
			building.removeListener(this);
		}
		// Items launched out of the panel were detached from the backdrop, so they are disposed
		// here.
		if (cueBuffer != null) {
			DisposeUtil.disposeList(cueBuffer);
			cueBuffer = null;
		}
	}


	/**
	 * Assigns the building to render.
	 * @param owner the building, or NULL to unbind
	 * @param layout_ the stats panel
	 * @param container_ the node that holds the effects
	 * @param render if TRUE, then add the text backdrop
	 */
	public void bindBuilding(AbstractBuilding owner, PanelButtonLayout layout_, 
			SceneNode container_, boolean render) {
		// The listener and the observer are detached from the previous building here.
		if (building != null) {
			building.removeListener(this);
			building.removeObserver(this);
		}
		building = owner;
		if (building != null) {
			building.addListener(this);
			ObjectArray hubs = building.getLaunchers();
			if (hubs.size() > 0) {
				bindLauncher((Launcher)hubs.get(0));
				if (render) {
	    			SceneNode textBack = ((GameWidgetFactory)owner()).createNode(562);
	    			applyTint(textBack, 0.0f);
	    			setChild(1, textBack);
	    			// Index 1 is the second item created by the launcher bind above.
	    			lastSlot = getCounterItem(1);
	    		}
				// bindLauncher has just made these bars; here they are added to the new container.
				if (leftBar != null) {
					container_.addChild(leftBar);
				}
				if (rightBar != null) {
					container_.addChild(rightBar);
				}
				if (pulseBar != null) {
					container_.addChild(pulseBar);
				}
			}
		} else {
			// On unbind each bar leaves the container passed in, if there is one, and is finished.
			// Then all children are removed and lastSlot is cleared.
			if (leftBar != null) {
				if (container_ != null) {
					container_.removeChild(leftBar);
				}
				leftBar.finish();
			}
			if (rightBar != null) {
				if (container_ != null) {
					container_.removeChild(rightBar);
				}
				rightBar.finish();
			}
			if (pulseBar != null) {
				if (container_ != null) {
					container_.removeChild(pulseBar);
				}
				pulseBar.finish();
			}
			leftBar = rightBar = pulseBar = null;
			removeAllChildren();
			lastSlot = null;
		}
		// Stored last, so the bindLauncher call above still drops the old bars from the previous
		// container.
		layout = layout_;
		container = container_;
	}

	public final void attachSource(AbstractBuilding owner, PanelButtonLayout layout_,
			SceneNode container_, boolean render) {
		bindBuilding(owner, layout_, container_, render);
	}

	private Object owner() {
		return owner;
	}

	private void dropBar(BaseEmitter bar) {
		if (bar != null) {
			if (container != null) {
				container.removeChild(bar);
			}
			bar.finish();
		}
	}

	/**
	 * Binds the given launcher.
	 * @param hub the launcher, or NULL to unbind
	 */
    public void bindLauncher(Launcher hub) {
    	launcher = hub;
    	// Unbinding needs a bound building, since it detaches the observer from it.
    	if (hub == null) {
    		building.removeObserver(this);
    		if (getChildSlot(0) != null) {
        		childAt(0).destroy();
        		if (cueBuffer != null) {
        			DisposeUtil.disposeList(cueBuffer);
        		}
        		cueBuffer = null;
    		}
    	} else {
    		building.addObserver(this);
	    	GameWidgetFactory building_ = 
	    			(GameWidgetFactory)getOwnerPool();
	    	// The new backdrop goes into slot 0, and the items below are created inside it.
	    	setChild(0, createBackdrop());
	    	if (cueBuffer != null) {
	    		DisposeUtil.disposeList(cueBuffer);
	    	}
	    	cueBuffer = new ObjectArray(16, 8);
    		PairSet ammo = launcher.copyAmmoList();
    		// With no ammo list the panel keeps an empty backdrop and the old bars.
    		if (ammo != null) {
    			PairList list = 
    					PairSetUtils.unpack(ammo);
	    		int count = list.size();
	        	GameWorldScreen screen = building.getLevel();
	    		// Items respond to input only when the building has no secondary child (-1);
	    		// otherwise the collider of each item is disabled.
	    		boolean activate = 
	    				building.getSecondaryChild() == -1;
	        	SceneNode currentAmmo = hub.getCurrentAmmo();
	        	CounterItem selectedItem = null;
	        	for (int ix = 0; ix < count; ix++) {
	        		int mdepth = list.getDepth(ix);
	        		int mproduct = list.getProduct(ix);
	        		// Ammo entries with the same depth and product merge into one item.
	        		CounterItem item = acquireSlot(mdepth, mproduct,
	        				list.getCount(ix));
	        		if (currentAmmo != null
	        				&& currentAmmo.row() == mdepth
	        				&& currentAmmo.column() == mproduct) {
	        			selectedItem = item;
	        		}
	        		if (!activate) {
	        			item.getColliderField().setEnabled(false);
	        		}
	        	}
	    		if (selectedItem != null) {
	        		setSelected(selectedItem, true);
	        	}
	        	
	        	// The previous bars leave the container before new ones are made, and callers add
	        	// the new ones.
	        	dropBar(leftBar);
	        	dropBar(rightBar);
	        	dropBar(pulseBar);
	        	leftBar = building_.createEmitter
					(screen, 20038, 0);
	        	leftBar.setAnchor(3);
	        	
	        	rightBar = building_.createEmitter
					(screen, 20034, 0);
	        	rightBar.setBehavior(2);
	        	
	        	pulseBar = (TextEmitter)building_.createEmitter
					(screen, 20032, 0);
	        	pulseBar.setBehavior(30);
	        	// Both factors are zero, so the offset is always (0, 0).
	        	pulseBar.setOffset(
	        			pulseBar.getWidth() * 0.0f,
	        			0.0f * pulseBar.getHeight());
	        	pulseBar.setDuration(750);
    		}
    	}
    }

    /**
     * Creates a sliding backdrop for the counter items.
     * @return NOT NULL
     */
	protected SceneNode createBackdrop() {
		GameWidgetFactory hub = (GameWidgetFactory)getOwnerPool();
		GridNode backdrop = (GridNode)
				hub.createNode(23);
		backdrop.setChildFlag(16, true);
		backdrop.setFlags(16);
		float gap = offset;
		backdrop.setGap(0, hub.getUnitSize() * gap, -1);
		backdrop.setExtent(204.8f);
		return backdrop;
	}

	/**
	 * Finds or creates an item/slot.
     * @param mdepth depth to find
     * @param mproduct type to find
     * @param count slots to allocate
	 * @return NOT NULL
	 */
	public CounterItem acquireSlot(int mdepth, int mproduct, int count) {
		CounterItem item = findSlot(mdepth, mproduct);
		if (item == null) {
			item = createSlot(mdepth, mproduct);
			// Creating the item counts as one unit. A count of 3 creates the item and increments
			// it twice, while an existing item is incremented three times.
			count--;
			getChildSlot(0).addChild(item);
		}
		while (count-- > 0) {
			item.increment();
		}
		return item;
	}
	
	/**
	 * Launches the given item out of the panel.
	 * @param item NOT NULL
	 */
	protected void selectCue(SceneNode item) {
		Vector3 position = Vector3.obtain();
		position.setZero();
		// The item's origin, mapped into container space, is where the burst starts.
		item.mapPointTo(container, position);
		((GameWidgetFactory)owner).burst(
				rightBar, position, 
				building.getScale() *4.0f);
		Vector3.release();
		// Once detached from the panel as handler and from the backdrop, the item waits in
		// cueBuffer until it is disposed.
		item.setHandler((NodeHandler)null);
		getChildSlot(0).removeChild(item);
		cueBuffer.add(item);
	}
	
	/**
	 * Selects only the given item.
	 * @param item if NULL, then deselect all
	 * @param allow passed on to each item
	 */
	protected void setSelected(CounterItem item, boolean allow) {
		int count = getItemCount();
		for (int ix = 0; ix < count; ix++) {
			CounterItem one = getCounterItem(ix);
			// A null item matches none of them, so every item is deselected.
			one.setSelected(one == item, allow);
		}
	}
	
	@Override
	public void onEvent(Launcher who, Actor what, boolean succeed) {
		// The fired ammo's slot becomes the only selected item, or all items are deselected if it
		// has no slot.
		setSelected(findSlot(what.row(), 
				what.column()), false);
	}

	@Override
	public void onDeselect(Launcher who, Actor what, boolean succeed) {
	}
	
	@Override
	public void onAttach(Launcher who, Actor what, Vector3 origin_,
			float span) {
		// Only the bound launcher counts. When the item's second counter reaches zero, the item is
		// launched out of the panel.
		if (who == launcher) {
			CounterItem item = findSlot(what.row(), 
				what.column());
			if (item.getCount2() == 0) {
				selectCue(item);
			}
		}
	}

	@Override
	public void onLauncherChanged(Launcher who) {
	}
	
	@Override
	public void onCollide(Launcher who, Actor what) {
		acquireSlot(
				what.row(), 
				what.column(), 
				1);
    }

	/**
	 * Creates a counter item for the given ammo.
	 * @return NOT NULL
	 */
	protected CounterItem createSlot(int mdepth, int mproduct) {
		SceneNode ammo = building.getLevel().createAmmo(mdepth, mproduct);
		GameWidgetFactory hub = (GameWidgetFactory)getOwnerPool();
		hub.setNodeScale(ammo, 1.0f);
		CounterItem item = (CounterItem)hub.createWith(508, 67, StyleState.forNode(ammo));
		item.getColliderField().setMask(7167);
		item.setHandler(this);
		return item;
	}

	protected final int getItemCount() {
		return getChildSlot(0).getChildCount();
	}

	protected CounterItem getCounterItem(int ix) {
		return (CounterItem)getChildSlot(0).getChildSlot(ix);
	}

	/**
	 * Finds the item for the given ammo.
	 * @return NULL if not found
	 */
	protected CounterItem findSlot(int mdepth, int mproduct) {
		SceneNode slots = getChildSlot(0);
		int count = slots.getChildCount();
		CounterItem item;
		for (int ix = 0; ix < count; ix++) {
			item = (CounterItem)slots.getChildSlot(ix);
			SceneNode label = (SceneNode) item.getSource();
			if (label.row() == mdepth && label.column() == mproduct) {
				return item;
			}
		}
		item = null;
		return item;
	}

	@Override
	public boolean canChangeState(StateSource source, int from, int to) {
		return true;
	}

	@Override
	protected void applyState(int from, int to) {
		super.applyState(from, to);
	}

	@Override
	public void onStateChanged(StateSource source, int from, int to) {
		if (source == building) {
			if (from == 0) {
				// Kept to tell whether bindLauncher made new bars; only then are they added to the
				// container.
				BaseEmitter previous = leftBar;
				bindLauncher(building.getActiveLauncher());
				if (leftBar != previous && container != null) {
					container.addChild(leftBar);
					container.addChild(rightBar);
					container.addChild(pulseBar);
				}
				pendingSteps = 0;
			}
			// Leaving state 0 binds and entering it unbinds, so a change from 0 to 0 does both, in
			// that order.
			if (to == 0) {
				bindLauncher((Launcher)null);
			}
		} else if (to == 2) {
			// Other sources are counter items. On entering state 2, the launcher switches to that
			// item's ammo when it differs from the current one.
			building.resetInput();
			SceneNode label = ((CounterItem)source).getItem();
			Actor ammo = launcher.getCurrentAmmo();
			if (ammo != null && !NodeMatcher.matches(label, ammo)) {
				launcher.selectAmmo(label.row(), label.column());
				building.reloadAmmo();
				building.playSound(2);
				((LevelController)building.getController()).reset();
				SceneNode text = getChildSlot(1);
				if (text != null && text.hasFlag(1024)) {
					text.setVisible(false);
				}
			}
			GameFlow flow = building.getFlow();
			int flowState = flow.getState();
			// Flow states 100 and 105 are advanced after the switch.
			if (flowState == 100 || flowState == 105) {
				flow.advance();
			}
		}
	}

	@Override
	protected void onDepthChanged(int item) {
		super.onDepthChanged(item);
		if (state == 100) {
			int millis = getStateTime();
			int count = launcher.getFireCount();
			// One step per 750 ms, so 1600 ms gives step 2.
			int step = 
				millis /750;
			// Past the last shot, or with this step already paid, it waits. Once the container has
			// no active children, the panel moves to state 101.
			if (step >= count
					|| pendingSteps > step) {
				if (NodeUtils.countActive
						(container.getChildList(), false) == 0) {
					setState(101);
				}
				return;
			}
			int subtotal = 0;
			int ix = 0;
			GameWidgetFactory hub = (GameWidgetFactory)owner;
			// Walks the items, summing their counts until the sum passes the step, so only the
			// item whose range holds the step pays. With counts of 2 and 3 and step 3, the first
			// is skipped (sum 2) and the second pays (sum 5).
			do {
				CounterItem one = getCounterItem(ix);
				count = one.getCount();
				if (subtotal +count > step) {
					Entity aux = (Entity)one.getItem();
					int delta = 
						aux.getMaxCount().getValue();
					Vector3 from = Vector3.obtain();
					from.setZero();
					one.mapPointTo(container, from);
					hub.burst
						(leftBar, from, 
						building.getScale() *10.0f);
					hub.emitText
						(pulseBar, from, spacing, alpha, delta);
					Vector3.release();
					// The item's max count value is added to the stats panel's target.
					layout.setValue(layout.getValue() +delta);
					building.playSound(17);
				}
				subtotal += count;
				ix++;
			} while (subtotal <= step);
			pendingSteps++;
		} else {
			/* Blink the text while the building is idle */
			if (!building.isBusy()) {
				SceneNode text = getChildSlot(1);
				if (text != null 
						&& text.hasFlag(1024)) {
	            	// The tint flips every 333 ms: 0 to 332 gives 0, and 333 to 665 gives 1.
	            	float tint = (building.getStateTime() 
	            			/333) % 2 == 0 ? 
	            					0.0f : 1.0f;
	            	applyTint(text, tint);
	            }
			}
		}
	}
	
    /**
     * Changes the color of the given graphic.
     * @param graphic NOT NULL
     * @param tint the level in range [0, 1]
     */
	private void applyTint(SceneNode graphic, float tint) {
		int color = ColorUtil.packArgb
				(tint, tint, tint, tint);
		((Paintable)graphic).setColor(0, color);
	}
	
	/**
	 * Resets and returns the style bounds.
	 */
	@Override
	protected Box3 resolveBounds(
			Box3 shaped, Box3 style) {
		// The shaped bounds are ignored, and the panel starts from empty style bounds.
		style.reset();
		return style;
	}
	
	@Override
    protected void updateBounds(Box3 style) {
    	super.updateBounds(style);
    	boolean horizontal = (flags6 & 8) != 0;
		int count = getItemCount();
        for (int ix = 0; ix < count; ix++) {
			CounterItem item = getCounterItem(ix);
			Transform mitem = 
				item.getPositionNode();
			float iHorizontal = item.getBounds().getHeight();
			// Half the growth from the item's Y scale: a height of 40 at scale 1.5 gives 10, which
			// is negated unless bit 8 is set.
			float separation = (mitem.getScale(1) *iHorizontal
				-iHorizontal) / 2.0f;
			if (!horizontal) {
				separation = -separation;
			}
			mitem.setOffset(1, separation);
		}
        SceneNode text = getChildSlot(1);
        if (text != null && text.hasFlag(1024)) {
        	SceneNode anchor = lastSlot;
        	// Once the anchor has left index 1, as happens when it is launched, the text is
        	// hidden.
        	if (anchor != null && getChildSlot(0).indexOfChild(anchor) == 1) {
        		Box3 mbounds = anchor.getBounds();
	        	Vector3 at = Vector3.obtain();
        		// With bit 0x10, the text's maxY is aligned to the point at 10% of the anchor's Y
        		// range; otherwise its minY is aligned to the point at 90%.
        		if ((flags6 & 0x10) != 0) {
	        		at.set(0.0f, mbounds.interpolateY(0.1f), 0.0f);
	        		anchor.mapPointTo(this, at);
					at.y -= text.getBounds().maxY;
				} else {
	        		at.set(0.0f, mbounds.interpolateY(0.9f), 0.0f);
	        		anchor.mapPointTo(this, at);
					at.y -= text.getBounds().minY;
        		}
        		text.getPositionNode().setPosition(at);
				Vector3.release();
        	} else {
        		text.setVisible(false);
        	}
        }
	}

	/**
	 * Changes the layout of the panel.
	 * @param flags the layout flags
	 */
	public void setSpacing(int flags) {
		// Replaces the whole flags6 layout word that updateBounds reads; setAlignment does the
		// same.
		flags6 = flags;
	}

	public final void setAlignment(int flags) {
		setSpacing(flags);
	}

}
