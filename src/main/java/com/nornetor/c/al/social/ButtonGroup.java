/*
 * Builds and lays out a group whose own slot 0 holds a first widget and slot 1 a trailing node;
 * the trailing node's slot 0 wraps the leading child, which carries a ChildManager, and its slot 1
 * holds a container for an optional edge button. start builds the tree when bit 4 of flag set 3 is
 * set and then enters state 2. collapse may clear the tree and enters state 0, and onStateChanged
 * turns those moves into onShow and onHide. Item calls are forwarded to the ChildManager's root
 * node, and layout fits the anchored bounds to the first widget's tile aspect ratio before placing
 * the first widget and the edge button. The icon slot, label slot and mirrored flag are static and
 * shared by every instance.
 */
package com.nornetor.c.al.social;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.Laid;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.n.text.InstanceVisitor;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.nodes.SlotNode;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.DualLayer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.lookup.PairSet;

public class ButtonGroup extends DualLayer
	implements EntityVisitor, Visitor, ItemPolicy {

	/*
	 * Colors
	 */
	protected static int defaultColor = ColorUtil.packArgb(144, 155, 163, 255),
		accentColor = 0x0FF00FF00;
	
	/*
	 * Slots
	 */
	protected static int iconSlot = 3, labelSlot = 4;

	/*
	 * Text layout slots of the widget factory: the label text and the icon text
	 */
	protected static final int DEFAULT_TEXT_LAYOUT = 2, LAYOUT_LABEL = 2, LAYOUT_ICON = 1;
	
	/*
	 * Other statics
	 */
	private static boolean mirrored;
	
	/**
	 * Shared by every instance and installed as pair set 0 in the constructor.
	 */
	private final static PairSet sizeHint = new PairSet(
		new int[] { 508, 20 }
	);
	
	/*
	 * Instance variables
	 */
	private Box3 pendingRect;
	/**
	 * Only read by createChild, so a rect given to setFooterRect takes effect on the next
	 * buildChildren, where it makes the child a SlotNode.
	 */
	private Box3 footerRect;
	/**
	 * Set only when addEdgeButton creates a button; applyLayout places it and handleEdgeClick
	 * compares clicked nodes against it by identity.
	 */
	private SceneNode edgeButton;
	/**
	 * Factory lookup key used by getChild when buildChildren installs the first widget; changed
	 * through setChildSlot.
	 */
	private int childId = 503, childType = 2;
	/**
	 * -1 turns aspect fitting off; 0 derives the height from the width, and any other value
	 * derives the width from the height.
	 */
	private int anchorIndex = -1;
	/**
	 * Kept so that buildChildren can reapply it to a newly built ChildManager through
	 * applyAlignment.
	 */
	private ValueFormat alignment = ValueFormat.EMPTY;


	public ButtonGroup(WidgetFactory factory, int type, int instanceId, Holder holder) {
		super(factory, type, instanceId, holder);

		orFlags(2, 256);

		orFlags(3, 44);
		setFlag(2, false);

		Entity entity = getCollider();
		entity.setDefaultFilter(15359);
		entity.setFilterMode(-2147483647);
		entity.setFlagged(true);
		entity.ensureChildren();

		setPairs(0, sizeHint);
	}
	
	/**
	 * Static, so it switches every instance: true selects icon slot 3 and label slot 4, false
	 * selects 0 and 2, and applyLayout reads mirrored to choose how the edge button is placed.
	 */
	public static void setMirrored(boolean eventChaser) {
		ButtonGroup.mirrored = eventChaser;
		
		if (eventChaser) {
			iconSlot = 3;
			labelSlot = 4;
		} else {
			iconSlot = 0;
			labelSlot = 2;
		}
	}
	
	@Override
	protected int defaultWordCount() {
		return 4;
	}
	
	@Override
	public void start() {
		super.start();
		
		// Builds only when bit 4 of set 3 is set; buildChildren clears that bit, so a later start
		// does not rebuild unless the bit is set again.
		if (hasAllFlagsAt(3, 4)) {
			buildChildren();
		}

		// Entering state 2 fires onShow through onStateChanged.
		setState(2);
	}
	
	public void resetLayout() {
		Entity entity = getColliderField();
		entity.refreshParent();
		entity.notifyChanged();
	}
	
	public void collapse() {
		// updateLayout runs first so the collider is notified while the children still exist; the
		// tree is cleared only when bit 1 of set 3 is set.
		updateLayout();
		
		if (hasAllFlagsAt(3, 1)) {
			clearChildren();
		}
		
		// State 0 makes isIdle true and fires onHide if the group was not already in state 0.
		setState(0);
	}
	
	protected void updateLayout() {
		getColliderField().notifyIfCurrent();
	}
	
	public final boolean isIdle() {
		return state == 0;
	}
	
	protected final boolean isMirrored() {
		return mirrored;
	}
	
	/**
	 * Stores a copy of the rect and sets bit 4 of set 2 when the rect is non-null; the copy and
	 * index feed computeBounds on the next layout.
	 */
	public void setAnchorRect(Box3 rect, int index) {
		pendingRect = Box3.copyOf(rect);
		anchorIndex = index;
		setFlagAt(2, 4, rect != null);
	}

	@Override
	public void buildChildren() {
		// Bit 2 of set 3 marks a built tree, so a rebuild tears the old one down first.
		if (hasAllFlagsAt(3, 2)) {
			clearChildren();
		}
		
		// With bit 8, the first widget comes from the factory lookup keyed by childId and
		// childType.
		if (hasAllFlagsAt(3, 8)) {
			setFirstWidget(getChild());
		}
		
		WidgetFactory factory = getWidget();
		// This node becomes the trailing child in slot 1, and the node from createChild in its
		// slot 0 is the group that setLeadingChild fills.
		SceneNode parent = factory.createNode(2, false);
		SceneNode entity = createChild();
		parent.orFlags(2, 16);
		parent.setChildAt(0, entity);
		setChildAt(1, parent);

		// Must follow setChildAt(1, parent), because setLeadingChild reaches its group through the
		// trailing child.
		setLeadingChild(createOverlay());

		// Container for the edge button
		SceneNode edgeButton = factory.createNode(4, true);
		addEdgeButton(edgeButton);
		// The container becomes slot 1 of the trailing node, which getSecondaryChild returns.
		setTrailingChild(edgeButton);

		// Apply instance value
		applyAlignment();
		
		// Reset flags, init done
		clearFlagsAt(3, 4);
		// Setting bit 2 makes the next buildChildren clear this tree first.
		orFlags(3, 2);
	}

	@Override
	public void clearChildren() {
		SceneNode item = getFirstWidget();
		if (item != null) {
			setFirstWidget(null);
			getWidget().releaseIfDetached(item);
		}
		
		SceneNode entity = getTrailingChild();
		// AppScreen.setUpPlayer clears its player before the first build, when no holder exists.
		if (entity != null) {
			// Empties both slots of the trailing node but leaves the trailing node itself in slot
			// 1.
			entity.removeChildSlot(0);
			entity.removeChildSlot(1);
		}
		
		// Clearing bit 2 keeps the next buildChildren from clearing again.
		clearFlagsAt(3, 2);
	}
	
	protected void setChildSlot(int id, int type) {
		childId = id;
		childType = type;
	}
	
	protected SceneNode getChild() {
		// The key is childId and childType, 503 and 2 unless setChildSlot changed them.
		return (SceneNode) getWidget().lookupChild(childId, childType);
	}
	
	@Override
	public void setFirstWidget(SceneNode node) {
		setChildAt(0, node);
	}
	
	@Override
	public final SceneNode getFirstWidget() {
		return getChildSlot(0);
	}
	
	public SceneNode getTrailingChild() {
		return getChildSlot(1);
	}

	/**
	 * Returns null while no trailing child exists, as before the first buildChildren.
	 */
	private final SceneNode getNestedChild(int index) {
		SceneNode parent = getTrailingChild();
		return parent != null ? parent.getChildSlot(index) : null;
	}

	protected SceneNode createChild() {
		SceneNode entity;
		WidgetFactory factory = getWidget();
		
		// Without a footer rect a plain factory node is used; with one, factory node 27 is cast to
		// SlotNode and given the stored rect.
		if (footerRect == null) {
			entity = factory.createNode(1, false);
		} else {
			SlotNode slotEntity = (SlotNode) factory.lookupNode(27);
			entity = slotEntity;
			slotEntity.setFlag(1, false);
			slotEntity.setFooterRect(footerRect);
		}
		
		entity.orFlags(2, 16);
		return entity;
	}
	
	/**
	 * Returns null here, so buildChildren leaves the leading slot empty.
	 */
	protected SceneNode createOverlay() {
		return null;
	}
	
	@Override
	public void setLeadingChild(SceneNode node) {
		// Requires buildChildren to have run, since the group is reached through the trailing
		// child.
		SceneNode group = getNestedChild(0);
		
		if (node != null) {
			node.orFlags(2, 16);
		}

		group.setChildAt(0, node);

		// Re-append the secondary child after the leading one changes
		SceneNode secondary = getSecondaryChild();

		if (secondary != null) {
			setTrailingChild(null);
			setTrailingChild(secondary);
		}
	}
	
	@Override
	public final SceneNode getLeadingChild() {
		SceneNode group = getNestedChild(0);
		return group != null ? group.getChildSlot(0) : null;
	}

	protected void addEdgeButton(SceneNode node) {
		WidgetFactory factory = getWidget();

		if (hasAllFlagsAt(3, 16)) {
			// Created only when bit 16 of set 3 is set; the group registers itself as visitor so
			// that a click reaches visitAll and then handleEdgeClick.
			SelectableNode entity = factory.createItem(20, new StyleState(factory.createIndexSpec(1667329635)));
			entity.setVisitor(this);
			edgeButton = entity;
			entity.getColliderField().setFilterMode(65541);
			node.addChild(entity);
		}
	}
	
	protected void setTrailingChild(SceneNode node) {
		// Writes slot 1 of the trailing node, so a built tree is needed.
		getTrailingChild().setChildAt(1, node);
	}
	
	protected final SceneNode getSecondaryChild() {
		return getNestedChild(1);
	}

	/**
	 * Same detach and reattach as in setLeadingChild, without changing the leading child.
	 */
	protected void refreshSecondary() {
		SceneNode node = getSecondaryChild();
		
		if (node != null) {
			setTrailingChild(null);
			setTrailingChild(node);
		}
	}

	@Override
	public final ChildManager getChildManager() {
		// Searches the leading child with NodeUtils.findFirstAt and casts the hit to ChildManager;
		// returns null when there is no leading child.
		SceneNode entity = getLeadingChild();
		
		return entity != null ?
			(ChildManager) NodeUtils.findFirstAt(entity, 511, -2) :
				null;
	}

	/**
	 * Every item call is forwarded to this node; it is null when no ChildManager is found.
	 */
	protected final SceneNode getLayoutChild() {
		ChildManager manager = getChildManager();
		return manager != null ? manager.getRootNode() : null;
	}
	
	public void setFooterRect(Box3 rect) {
		this.footerRect = Box3.copyOf(rect);
	}
	/**
	 * These seven setters only forward: the two taking a Box3 and an index go to setAnchorRect,
	 * the two taking only a Box3 go to setFooterRect, and the three taking a ValueFormat go to
	 * accepts.
	 */
	public final void setOrigin(Box3 rect, int index) {
		setAnchorRect(rect, index);
	}
	public final void setColors(Box3 rect, int index) {
		setAnchorRect(rect, index);
	}
	public final void setShadowColor(Box3 rect) {
		setFooterRect(rect);
	}
	public final void setAccentColor(Box3 rect) {
		setFooterRect(rect);
	}
	public final void setAccentColor(ValueFormat format) {
		accepts(format);
	}
	public final void setTitle(ValueFormat format) {
		accepts(format);
	}
	public void setLabel(ValueFormat format) {
		accepts(format);
	}

	/**
	 * update rebuilds and reset clears the children; attachPrimary sets the first widget,
	 * attachSecondary sets the leading child, and getSecondWidget returns the leading child.
	 */
	@Override
	public final void update() {
		buildChildren();
	}
	@Override
	public final void reset() {
		clearChildren();
	}
	@Override
	public final void attachPrimary(SceneNode node) {
		setFirstWidget(node);
	}
	@Override
	public final void attachSecondary(SceneNode node) {
		setLeadingChild(node);
	}
	@Override
	public final SceneNode getSecondWidget() {
		return getLeadingChild();
	}
	/**
	 * Computes the bounds of this group from its current path into dest.
	 */
	@Override
	public void computeBounds(Box3 dest) {
		computeBounds(getPath(), dest);
	}
	/**
	 * Entering state 2 (started) shows the group, entering state 0 (collapsed) hides it.
	 */
	@Override
	protected void onStateChanged(int state0, int state1) {
		super.onStateChanged(state0, state1);
		// The state0 checks keep a repeated entry into the same state from firing the hooks again.
		if (state1 == 2 && state0 != 2) {
			onShow();
		} else if (state1 == 0 && state0 != 0) {
			onHide();
		}
	}
	public void onShow() {
	}
	public void onHide() {
	}
	protected final SceneNode getContainer() {
		return getLeadingChild();
	}
	protected final void setSlotLayout(int set, int bits) {
		orFlags(set, bits);
	}
	/**
	 * Adds an item to the layout child.
	 */
	public void addItem(SceneNode item) {
		visit(item);
	}
	public final int getItemCount() {
		return getChildCountValue();
	}
	public final SceneNode getItem(int index) {
		return getChildNode(index);
	}
	protected final void setPadding(int id, int type) {
		setChildSlot(id, type);
	}
	public final void setChildType(int id, int type) {
		setChildSlot(id, type);
	}
	protected final SelectableNode createButton(int index, ValueFormat format, TextLayout textLayout) {
		return addItem(index, format, textLayout);
	}
	protected SelectableNode addItem(int index, ValueFormat format, TextLayout textLayout) {
		// The item is built from a StyleState holding the format and text layout; setting this
		// group as visitor routes its clicks to visitAll, and refresh runs before the item is
		// returned.
		SelectableNode item = getWidget().createItem(index, new StyleState(format, textLayout));
		item.setVisitor(this);
		item.refresh();
		return item;
	}
	
	@Override
	public void visit(SceneNode node) {
		// This method and the next three forward to the layout child, so they need a ChildManager
		// under the leading child.
		getLayoutChild().visit(node);
	}
	
	@Override
	public void onChildRemoved(SceneNode node) {
		getLayoutChild().onChildRemoved(node);
	}
	
	@Override
	public SceneNode getChildNode(int index) {
		return getLayoutChild().getChildNode(index);
	}
	
	@Override
	public int getChildCountValue() {
		return getLayoutChild().getChildCountValue();
	}

	public void accepts(ValueFormat format) {
		// Stored first, so a later rebuild can reapply it even when nothing can be applied now.
		alignment = format;
		applyAlignment();
	}
	
	protected void applyAlignment() {
		// Applied only when bit 32 of set 3 is set and a ChildManager exists; content that is an
		// InstanceVisitor also receives the factory slot at the current static iconSlot.
		if (hasAllFlagsAt(3, 32)) {
			ChildManager childManager = getChildManager();
			if (childManager != null) {
				childManager.setFormat(alignment);
				SceneNode entity = childManager.getContent();
				if (entity instanceof InstanceVisitor) {
					((InstanceVisitor) entity).onPurchaseEvent(getWidget().lookupSlot(iconSlot));
				}
			}
		}
	}

	@Override
	protected Box3 computeBounds(Box3 source, Box3 target) {
		// Pairs the source with the rect and index stored by setAnchorRect.
		return computeBounds(source, target, pendingRect, anchorIndex);
	}
	
	/**
	 * Fits the anchored bounds to the tile aspect ratio of the first widget.
	 */
	protected Box3 computeBounds(Box3 source, Box3 target, Box3 anchorRect, int anchorIndex) {
		if (anchorRect == null) {
			target.set(source);
		} else {
			// With an anchor, the target starts as the interpolation of the source and the anchor
			// rect.
			target.setLerp(source, anchorRect);
			SceneNode button = getFirstWidget();
			// Fitting needs a StyledSprite first widget and an index other than -1; otherwise the
			// interpolated box is returned as it is.
			if (button instanceof StyledSprite && anchorIndex != -1) {
				StyledSprite sprite = (StyledSprite) button;
				TileGrid grid = sprite.getGrid();
				
				// Index 0 keeps the width and derives the height from the tile ratio, using the
				// inverse when the sprite's state is not swapped; width 100 with a chosen ratio of
				// 0.5 gives height 50, spanning 25 below to 25 above the value from getY.
				if (anchorIndex == 0) {
					float width = target.getWidth();
					float minY = target.getY();
					float height;
					
					if (LayoutUtil.isSwapped(sprite.getState4())) {
						height = grid.getAspectRatio() * width;
					} else {
						height = grid.getInverseAspectRatio() * width;
					}
					
					target.minY = minY - height / 2;
					target.maxY = minY + height / 2;
				} else {
					float height = target.getHeight();
					float minX = target.getX();
					float width;
					
					if (LayoutUtil.isSwapped(sprite.getState4())) {
						width = grid.getInverseAspectRatio() * height;	
					} else {
						width = grid.getAspectRatio() * height;
					}
					
					target.minX = minX - width / 2;
					target.maxX = minX + width / 2;
				}				
			}
		}
		
		return target;
	}
	
	@Override
	protected void applyLayout(Box3 bounds) {
		super.applyLayout(bounds);
		
		SceneNode firstChild = getFirstWidget();
		if (firstChild != null) {
			// The first widget is moved to the min corner of the bounds.
			firstChild.ensurePaint().setTranslationXYZ(bounds.minX, bounds.minY, 0);
		}

		SceneNode node = edgeButton;
		if (node != null) {
			Box3 nodeBounds = node.getPath();
			if (nodeBounds != null) {
				// Mirrored placement shifts the button so that its max X meets the bounds' max X
				// and its min Y meets the bounds' min Y.
				if (mirrored) {
					node.ensurePaint().setTranslationXYZ(
						bounds.getMaxX() - nodeBounds.getMaxX(),
						bounds.getMinY() - nodeBounds.getMinY(),
						0
					);
				} else {
					WidgetFactory factory = getWidget();
					// The vector carries the scaled gap for each axis; the obtain and release
					// calls are paired around its use.
					Vector3 vector = Vector3.obtain();
					vector.x = factory.getScaledDimension("buttonGroupEdgeGapIdeal", 0);
					vector.y = factory.getScaledDimension("buttonGroupEdgeGapIdeal", 1);
					vector.z = 0;
					
					NodeUtils.layoutWithBounds(node, bounds,
						factory.getResourceMap().resolveString("buttonGroupAnchorIdealNeg"),
						vector);
					Vector3.release();
				}
			}
		}
	}
	
	@Override
	public void arrangeChildren(Box3 bounds) {
		SceneNode layoutChild = getFirstWidget();
		SceneNode node = getTrailingChild();

		if (layoutChild != null) {
			// Both children get the same integer bounds, and the casts truncate, so a minX of 10.7
			// becomes 10.
			layoutViewFor(layoutChild).setBounds(
				(int) bounds.minX,
				(int) bounds.minY,
				(int) bounds.getWidth(),
				(int) bounds.getHeight()
			);
		}

		if (node != null) {
			layoutViewFor(node).setBounds(
				(int) bounds.minX,
				(int) bounds.minY,
				(int) bounds.getWidth(),
				(int) bounds.getHeight()
			);
		}	
	}

	@Override
	public boolean isSelectable(int index) {
		// Every index is selectable and every item has size 1.
		return true;
	}

	@Override
	public int getSize(SceneNode view, int index) {
		return 1;
	}

	/*
	 * Visitor support
	 */
	@Override
	public final boolean acceptAll(Element element, int type, int count) {
		// Accepts every element; visitAll acts only when count is 2, treats the element as a node
		// and collapses the group if it is the edge button.
		return true;
	}
	
	@Override
	public final void visitAll(Element element, int type, int count) {
		if (count == 2) {
			handleEdgeClick((SceneNode) element);
		}
	}
	
	protected boolean handleEdgeClick(SceneNode entity) {
		boolean handled = false;

		// Compared by identity, so only the button made by addEdgeButton collapses the group.
		if (entity == edgeButton) {
			handled = true;
			collapse();
		}

		return handled;
	}

	/*
	 * Render support
	 */
	private LayoutView layoutViewFor(SceneNode node) {
		// Falls back to the factory's default view unless the node is Laid and has a view of its
		// own.
		LayoutView renderer = getWidget().getDefaultView();
		LayoutView renderer2;
		
		if (
			node instanceof Laid &&
			(renderer2 = ((Laid) node).getLayoutView()) != null
		) {
			renderer = renderer2;
		}

		return renderer;
	}

	@Override
	public void render(Canvas2 canvas, Transform matrix1, int index) {
		SceneNode item = getFirstWidget();
		SceneNode node = getTrailingChild();
		
		if (item != null) {
			// The first widget is drawn before the trailing child.
			renderChild(item, canvas, matrix1, index);
		}
		
		if (node != null) {
			renderChild(node, canvas, matrix1, index);
		}
	}
	
	private void renderChild(SceneNode node, Canvas2 canvas, Transform matrix1, int stencil) {
		// Nodes that are both Drawable and Laid draw themselves; any other node is drawn through
		// its layout view.
		if (
			node instanceof Drawable &&
			node instanceof Laid
		) {
			((Drawable) node).draw(canvas, matrix1, stencil);
		} else {
			layoutViewFor(node).layoutChild(canvas, node, stencil, 0);
		}
	}	
}
