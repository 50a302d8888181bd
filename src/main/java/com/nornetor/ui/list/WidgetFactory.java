/*
 * Builds list widgets, items, spacers and text layouts on top of SceneBuilder, and holds the style
 * table defaults and the screen-scale factors they are read through. The constructor fills the
 * text-layout slots in dependency order, adds alias slots, then runs the applyRules hook. Most
 * public methods are thin names over create, createDefault, createWith, getSlot or findFrameSet.
 * The list and item helpers turn style entries into an IndexedValue or StyleState before calling
 * createWith with kind 506 or 508. Sizes from the style table are multiplied by scaleX or scaleY,
 * which stay 0 until resize is first called, and the factory disposes its root view on release.
 */
package com.nornetor.ui.list;

import com.nornetor.core.url.UrlSink;
import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Controller;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.core.util.Boxed;
import com.nornetor.billing.Product;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.visit.Visitor;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.game.render.draw.TextNode;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceEntry;
import com.nornetor.resource.ResultListener;
import com.nornetor.c.scene.EntityVisitor;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.scene.layout.FramedBox;
import com.nornetor.ui.scene.layout.SeparatorBox;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.IntFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;

/**
 * Scene builder that creates the list widgets and sets up their default styles
 */
public abstract class WidgetFactory extends SceneBuilder implements ResultListener {
	/**
	 * The engine given to the constructor; getHost, getEngine, getDisplayContext and getUrlSink
	 * all return it, and getResources2 reads its localized strings.
	 */
	private final GameEngine context;
	/**
	 * Current size from the last resize call; 0 until then, so getScaledSize returns 0 before the
	 * first resize.
	 */
	private int width2, height2;
	/**
	 * Reference size the axis scales divide by; set from the constructor's logical size, and
	 * replaced in resize when either side is 0.
	 */
	private int baseWidth, baseHeight;
	/**
	 * scaleX and scaleY are the current size over the base size per axis, scale3 the mean of
	 * width/800 and height/480; only resize assigns them.
	 */
	private float scaleX, scaleY, scale3;
	private SceneNode rootView;
	public WidgetFactory(GameEngine display, SceneContainer nodes, LayoutView bindings, int logicalWidth, int logicalHeight) {
		super(display, nodes, bindings);
		this.context = display;
		// Create flag 1: the widgets start as they are made, so a dual layer is built before its
		// screen sets its nodes (a later start does not rebuild it).
		orFlags(1, 1);

		// Stores the reference size; if either value is 0, the first resize takes its own size as
		// the base, so both axis scales start at 1.
		setBaseSize(logicalWidth, logicalHeight);
		// Slot 0 is built first because kinds 1, 3 and 5 clone it, and kind 2 comes before kind 4
		// because 4 clones slot 2; another order would make a clone read a slot not yet filled.
		initLayout(0);
		initLayout(1);
		initLayout(3);
		initLayout(5);
		initLayout(2);
		initLayout(4);
		
		// Slots 7 and 8 take the layouts of slots 1 and 3, so they must be set before slots 9 to
		// 11 read them; 9 and 10 end up with slot 1's layout and 11 with slot 3's.
		putSlot(7, getSlot(1));
		putSlot(8, getSlot(3));
		
		putSlot(9, getSlot(7));
		putSlot(10, getSlot(7));
		putSlot(11, getSlot(8));

		// Runs last so an override sees every slot filled; it does nothing in this class.
		applyRules();
	}
	
	@Override
	protected void release() {
		// The builder releases first, then the root view is disposed through releaseRootView.
		super.release();
		releaseRootView();
	}

	public final GameEngine getContext() {
		return context;
	}

	public final GameEngine getHost() {
		return getContext();
	}

	public final GameEngine getEngine() {
		return getContext();
	}

	/**
	 * The style table: flags and style values that initStyle fills.
	 */
	public final PropertyMap getStyle() {
		// getProperties, getSettings, getFrameDuration and getResourceMap return this same map, so
		// a value written through one is read by all.
		return getBuffer();
	}

	public final PropertyMap getProperties() {
		return getStyle();
	}

	public final PropertyMap getSettings() {
		return getStyle();
	}

	public final PropertyMap getFrameDuration() {
		return getStyle();
	}

	/**
	 * createTextSprite and obtainText both hand out a sprite from the text pool.
	 */
	public final TextSprite createTextSprite() {
		return getTextPool();
	}

	/**
	 * A text node set up like the factory's text sprites (kind 112).
	 */
	public final TextNode createText() {
		return new TextNode(createTextSprite());
	}

	/**
	 * Strings come from the engine's localized strings, the same namer every IntFormat from
	 * createIndexSpec is built on.
	 */
	public final String getString(int tag) {
		return getTagNamer().getString(tag);
	}

	/**
	 * createById, getItem, findWidget, getShared, lookupNode, fetchNode and createSpacer all
	 * forward to createDefault with only a kind.
	 */
	public final Object createById(int kind) {
		return createDefault(kind);
	}

	public final Object getItem(int kind) {
		return createDefault(kind);
	}

	public final Object findWidget(int kind) {
		return createDefault(kind);
	}

	public final Object getShared(int kind) {
		return createDefault(kind);
	}

	public final Object lookupNode(int kind) {
		return createDefault(kind);
	}

	/**
	 * createWidget, getOrCreateChild, createIndexed, lookupChild, createCanvas,
	 * createChildManager, createLinkNode, getNode and createList(int, int) all call create with a
	 * kind and a logical kind.
	 */
	public final Object createWidget(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object getOrCreateChild(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object createIndexed(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object lookupChild(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	/**
	 * lookupSlot, getScaledValue, getMetric and getPalette all return the text layout stored under
	 * the slot number, such as the ones the constructor fills.
	 */
	public final TextLayout lookupSlot(int slot) {
		return getSlot(slot);
	}

	public final PropertyMap getResourceMap() {
		return getStyle();
	}

	/**
	 * Unlike the overload with a renderer, this builds a lineStyle 1 model item and leaves its id
	 * unset.
	 */
	public final SelectableNode createButton(int logicalKind, int index) {
		return createIndexedItem(logicalKind, index);
	}

	public final SelectableNode createButton(int logicalKind, int index, TextLayout renderer) {
		// The index is the button's id, by which its screen knows a press (getNodeId).
		SelectableNode button = createIndexedItemWithBinding(logicalKind, index, renderer);
		button.setId(index);
		return button;
	}

	public final Object createCanvas(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object createChildManager(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object createLinkNode(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	/**
	 * Builds through createWith, passing the operand on unchanged.
	 */
	public final Object findNode(int kind, int logicalKind, Object operand) {
		return createWith(kind, logicalKind, operand);
	}

	/**
	 * Goes through createLayer, whose cast needs the kind to yield a DualLayer.
	 */
	public final DualLayer createDualLayer(int kind, int logicalKind, Holder operand) {
		return createLayer(kind, logicalKind, operand);
	}

	/**
	 * createWidgetPair, createLayout, createMenu and createNested all return attachChild's parent
	 * with the new child already inside it.
	 */
	public final ContainerWidget createWidgetPair(int childKind, int childLogical, int parentKind, int parentLogical) {
		return attachChild(childKind, childLogical, parentKind, parentLogical);
	}

	public final SceneNode createGroupNode(int count) {
		return createGroup(count);
	}

	/**
	 * createFrameSet, createIndexedById, createKey and frameSetFor all end in findPointAt with a
	 * row and column; frameSetFor takes them from the product.
	 */
	public final FrameSet createFrameSet(int row, int column) {
		return findFrameSet(row, column);
	}

	public final Object getNode(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object fetchNode(int kind) {
		return createDefault(kind);
	}

	public final Object createSpacer(int kind) {
		return createDefault(kind);
	}

	/**
	 * Uses create with a Boxed operand; the Holder overloads of createWidget and createList do the
	 * same with a Holder.
	 */
	public final Object findItem(int kind, Boxed operand) {
		return create(kind, operand);
	}

	/**
	 * A find: null when this factory has nothing of that kind (callers such as StoryScene then go on
	 * without it).
	 */
	public final Object findChildObject(int kind, int logicalKind, Object operand) {
		return tryCreateWidget(kind, logicalKind, operand);
	}

	/**
	 * Like createWith, but a kind this factory cannot make gives null without a log entry.
	 */
	public final Object tryCreateWidget(int kind, int logicalKind, Object operand) {
		return createSilently(kind, logicalKind, operand);
	}

	public final TextSprite obtainText() {
		return getTextPool();
	}

	public final SpriteRenderer obtainRenderer() {
		return obtainPanel();
	}

	public final TextLayout getScaledValue(int slot) {
		return getSlot(slot);
	}

	public final Object createWidget(int kind, Holder operand) {
		return create(kind, operand);
	}

	public final ContainerWidget createLayout(int childKind, int childLogical, int parentKind, int parentLogical) {
		return attachChild(childKind, childLogical, parentKind, parentLogical);
	}

	public final ContainerWidget createMenu(int childKind, int childLogical, int parentKind, int parentLogical) {
		return attachChild(childKind, childLogical, parentKind, parentLogical);
	}

	public final FrameSet findFrameSet(int row, int column) {
		return findPointAt(row, column);
	}

	public final FrameSet createIndexedById(int row, int column) {
		return findFrameSet(row, column);
	}

	public final FrameSet createKey(int row, int column) {
		return findFrameSet(row, column);
	}

	public final FrameSet frameSetFor(Product product) {
		return findFrameSet(product.getRow(), product.getColumn());
	}

	/**
	 * Builds a group of the given count; createFrameNode below builds a frame the same way.
	 */
	public final SceneNode createLayout(int count) {
		return createGroup(count);
	}

	public final SceneNode createFrameNode(int count) {
		return createFrame(count);
	}

	public final ContainerWidget createNested(int childKind, int childLogical, int parentKind, int parentLogical) {
		return attachChild(childKind, childLogical, parentKind, parentLogical);
	}

	/**
	 * The cast throws ClassCastException when the kind yields anything other than a
	 * ContainerWidget.
	 */
	public final ContainerWidget createWithValue(int kind, int logicalKind, Object operand) {
		return (ContainerWidget)createWith(kind, logicalKind, operand);
	}

	public final TextLayout getMetric(int slot) {
		return getSlot(slot);
	}

	public final TextLayout getPalette(int slot) {
		return getSlot(slot);
	}

	public final LayoutView getDefaultView() {
		return getLayout();
	}
	
	/**
	 * Empty hook called once from the constructor after the slots are set, so an override runs
	 * before the subclass's own field initializers.
	 */
	protected void applyRules() {
	}
	/**
	 * Kind 112 and unlisted kinds are built by the builder, and 112 then gets colour index 0 from
	 * colorTextDefault; 512 and 513 are new panels bound to this factory, and 514 takes a stroke
	 * sprite from the rect pool.
	 */
	@Override
	protected Object createObject(int kind, int id, Object operand) {
		Object instance;
		switch (kind) {
		case 112: {
			instance = super.createObject(kind, id, operand);
			((TextSprite)instance).setColor(0, getStyle().getInt("colorTextDefault"));
			break;
		}
		case 512:
			instance = new TextPanel(this);
			break;
		case 513:
			instance = new SpritePanel(this);
			break;
		case 514: {
			StrokeSprite overlay = getRectPool();
			instance = overlay;
			int argb = ColorUtil.blend(0xFF000000, 0, 187);
			overlay.setColor(0, argb);
			break;
		}
		default:
			instance = super.createObject(kind, id, operand);
			break;
		}
		return instance;
	}

	public final DualLayer createLayer(int kind, int logicalKind, Holder operand) {
		return (DualLayer)createWith(kind, logicalKind, operand);
	}
	/**
	 * The child is made first, then the parent, then the child is attached; callers get the parent
	 * back, so the child is reached only through it.
	 */
	public ContainerWidget attachChild(int childKind, int childLogical, int parentKind, int parentLogical) {
		SceneNode child = (SceneNode)create(childKind, childLogical);
		ContainerWidget parent = (ContainerWidget)create(parentKind, parentLogical);
		parent.attachChild(child);
		return parent;
	}
	/**
	 * Passes the two values as the kinds, with 0 as each logical kind.
	 */
	public final ContainerWidget attachChildAt(int childLogical, int parentLogical) {
		return attachChild(childLogical, 0, parentLogical, 0);
	}
	public final ContainerWidget createWithValue(int kind, int logicalKind, int operand) {
		// The int is boxed into an Integer to fit createWith's Object operand.
		return (ContainerWidget)createWith(kind, logicalKind, new Integer(operand));
	}
	public final ContainerWidget createItemFrame(int kind, int id) {
		// Clears bit 0x800000 from itemFrameFlags; with the default of 8388608, which is exactly
		// that bit, the operand becomes 0.
		final int mask = ~0x800000;
		int flags = getStyle().getInt("itemFrameFlags");
		flags &= mask;
		// The result is cast to ChildManager, so the kind must build one.
		return (ChildManager)createWithValue(kind, id, flags);
	}

	/**
	 * Create and return a new list widget
	 * @param kind The logical kind of the list
	 * @param spec The list's element count, direction and gap
	 * @return A new list widget
	 */
	public ItemWidget createList(int kind, IndexedValue spec) {
		// Every list helper below ends here, so they all build kind 506 with an IndexedValue
		// operand and the caller's kind as logical kind.
		return (ItemWidget)createWith(506, kind, spec);
	}

	public final Object createList(int kind, int logicalKind) {
		return create(kind, logicalKind);
	}

	public final Object createList(int kind, Holder operand) {
		return create(kind, operand);
	}

	/**
	 * Create and return a new list widget
	 * @param kind The logical kind of the list
	 * @param count The element count
	 * @param direction The list direction
	 * @param gap The gap between elements
	 * @return A new list widget
	 */
	public ItemWidget createListWithGap(int kind, int count, int direction, float gap) {
		IndexedValue spec = new IndexedValue(count, direction, gap);
		return createList(kind, spec);
	}
	public ItemWidget createListWithDefaults(int kind, int count, int direction) {
		// The gap is the style entry at the direction's axis times that axis's scale: with
		// direction 1 and scaleY 1.5, a stored 8 gives 12; with initStyle's default entries it is
		// 0 at any scale.
		float gap = getScaledDimension("listElementGapIdeal", direction);
		return createListWithGap(kind, count, direction, gap);
	}
	public ItemWidget createDefaultList(int kind, int count) {
		// Reads listDirectionDefault, 1 by default, so default lists use axis 1 and scaleY.
		int direction = getStyle().getInt("listDirectionDefault");
		return createListWithDefaults(kind, count, direction);
	}
	public SceneNode createFramedBox(int gapStart, int gapEnd, float minx, float miny, float maxx, float maxy) {
		// Kind 26 with gapStart as logical kind; gapEnd is used as a flag index that is set to
		// true, not as a size.
		FramedBox separator = (FramedBox)create(26, gapStart);
		separator.setGaps(minx, miny, maxx, maxy);
		separator.setFlag(gapEnd, true);
		return separator;
		
	}
	public final SceneNode createEdgeSpacer(int gapStart, int gapEnd) {
		// Min and max gaps are scaled per axis, x by scaleX and y by scaleY; axis 2 of these
		// entries is not read here.
		float minx = getScaledDimension("listEdgeGapIdealMin", 0);
		float miny = getScaledDimension("listEdgeGapIdealMin", 1);
		float maxx = getScaledDimension("listEdgeGapIdealMax", 0);
		float maxy = getScaledDimension("listEdgeGapIdealMax", 1);
		return createFramedBox(gapStart, gapEnd, minx, miny, maxx, maxy);
	}
	
	/**
	 * edges and options become setLayout's first two arguments; createDefaultSeparator supplies
	 * the default direction and its scaled gap.
	 */
	public SceneNode createSeparator(int gapIndex, int edges, float options) {
		SeparatorBox console = (SeparatorBox)createDefault(23);
		console.setFlag(gapIndex, true);
		console.setLayout(edges, options, 36);
		return console;
	}
	
	public final SceneNode createDefaultSeparator(int index) {
		int direction = getStyle().getInt("listDirectionDefault");
		// Same direction and gap as createListWithDefaults, so a default separator matches a
		// default list's element gap.
		float gap = getScaledDimension("listElementGapIdeal", direction);
		return createSeparator(index, direction, gap);
	}

	public final SceneNode createListWithItems(EntityVisitor[] outputValues, int anchorGap) {
		return createGroupWithAnchor(outputValues, anchorGap);
	}

	public SceneNode createGroupWithAnchor(EntityVisitor[] outputValues, int anchorGap) {
		// The box is an edge spacer with logical kind 1 and flag 1, and the separator goes inside
		// it.
		SceneNode box = createEdgeSpacer(1, 1); 
		SceneNode anchor = createDefaultSeparator(anchorGap);
		box.addChild(anchor);
		// outputValues needs at least one element: the anchor comes back through slot 0 while the
		// method returns the enclosing box.
		outputValues[0] = anchor;
		return box;
	}
	public final SelectableNode findButton(int logicalKind, StyleState spec) {
		return createItem(logicalKind, spec);
	}
	public final SelectableNode createNamedNode(int logicalKind, int index) {
		return createIndexedItem(logicalKind, index);
	}
	public final SelectableNode createItemWithText(int logicalKind, ValueFormat model, TextLayout renderer) {
		return createItemWithModel(logicalKind, model, renderer);
	}
	/**
	 * Every item helper ends here with kind 508 and a StyleState operand; the cast needs that kind
	 * to yield a SelectableNode.
	 */
	public SelectableNode createItem(int logicalKind, StyleState spec) {
		return (SelectableNode)createWith(508,
				logicalKind, spec);
	}
	public final SelectableNode createItemWithModel(int logicalKind, ValueFormat model, TextLayout renderer) {
		// This path leaves lineStyle and lineWidth at StyleState's own values, unlike
		// createModelItem and createItemInMode.
		return createItem(logicalKind, new StyleState(model, renderer));
	}
	public final SelectableNode createItemWithValue(int logicalKind, int value, TextLayout renderer) {
		IntFormat spec = createIndexSpec(value);
		return createItemWithModel(logicalKind, spec, renderer);
	}

	/**
	 * An item with an empty StyleState; getButton makes the same call.
	 */
	public final SelectableNode createEmptyItem(int logicalKind) {
		return createItem(logicalKind, new StyleState());
	}

	public final SelectableNode getButton(int logicalKind) {
		return createEmptyItem(logicalKind);
	}

	public final SelectableNode createModelItem(int logicalKind, ValueFormat model) {
		// Model items get lineStyle 1 and lineWidth 2 and no renderer.
		StyleState state = new StyleState(model);
		state.lineStyle = 1;
		state.lineWidth = 2;
		return createItem(logicalKind, state);
	}
	public final SelectableNode createIndexedItem(int logicalKind, int index) {
		IntFormat model = createIndexSpec(index);
		return createModelItem(logicalKind, model);
	}
	public SelectableNode createItemInMode(int logicalKind, StyleState state) {
		// The state is copied first so the caller's StyleState keeps its lineStyle; only the copy
		// is switched to 2.
		StyleState modeState = (StyleState)state.copy();
		modeState.lineStyle = 2;
		return createItem(logicalKind, modeState);
	}
	public final SelectableNode createItemWithBinding(int logicalKind, ValueFormat model, TextLayout renderer) {
		return createItemInMode(logicalKind, new StyleState(model, renderer));
	}
	/**
	 * createButton with a renderer comes through here, so its buttons are lineStyle 2 items.
	 */
	public final SelectableNode createIndexedItemWithBinding(int logicalKind, int index, TextLayout renderer) {
		IntFormat model = createIndexSpec(index);
		return createItemWithBinding(logicalKind, model, renderer);
	}
	
	public final UrlSink getDisplayContext() {
		return this.context;
	}
	public final TagNamer getResources2() {
		// The factory keeps no copy of the strings; each call asks the engine.
		return this.context.getLocalizedStrings();
	}
	public final IntFormat createIndexSpec(int position) {
		// Each call builds a new IntFormat on the localized strings; formatFor, loadLabel, getText
		// and createTagKey all come here with their tag as the position.
		return new IntFormat(getResources2(), position);
	}
	public final TagNamer getTagNamer() {
		return getResources2();
	}

	public final IntFormat formatFor(int tag) {
		return createIndexSpec(tag);
	}

	public final IntFormat loadLabel(int tag) {
		return createIndexSpec(tag);
	}

	/**
	 * formatOf, createLabel and createFormatter all build a new TextFormat through createNamedKey.
	 */
	public final TextFormat formatOf(String attribute) {
		return createNamedKey(attribute);
	}

	public final IntFormat getText(int tag) {
		return createIndexSpec(tag);
	}

	public final IntFormat createTagKey(int tag) {
		return createIndexSpec(tag);
	}

	public final TagNamer getFormatContext() {
		return getResources2();
	}

	public final UrlSink getUrlSink() {
		return getDisplayContext();
	}

	public final TagNamer getStrings() {
		return getResources2();
	}

	public final TextFormat createLabel(String attribute) {
		return createNamedKey(attribute);
	}

	public final TextFormat createFormatter(String attribute) {
		return createNamedKey(attribute);
	}

	public final TextFormat createNamedKey(String attribute) {
		return new TextFormat(attribute);
	}

	public final Controller getRootLayout() {
		return getHost().getDisplay().getSurface();
	}

	/**
	 * Return the current width (axis 0) or height (other axes)
	 * @param axis
	 * @return
	 */
	public final float getScaledSize(int axis) {
		// Any axis other than 0 counts as height, so axis 2 also gives height2.
		return axis == 0 ? width2 : height2;
	}
	protected void setBaseSize(int baseWidth, int baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}
	public final float getDimension(int axis) {
		return getScaledSize(axis);
	}

	public final float getBaseSize(int axis) {
		// Same axis rule as getScaledSize: 0 is width, any other axis height.
		return axis == 0 ? baseWidth : baseHeight;
	}
	/**
	 * Any non-zero axis gives scaleY, which getScaledDimension relies on for axis 1.
	 */
	public final float getScale(int axis) {
		return axis == 0 ? scaleX : scaleY;
	}
	public final float getAverageScale() {
		// Mean of the two axis scales: 2 and 1 give 1.5.
		return (scaleX + scaleY) / 2;
	}
	public final float getCombinedScale() {
		return scale3;
	}
	/**
	 * Sets the current size and recomputes all three scales; before the first call the scales are
	 * 0, so every getScaledDimension result is 0.
	 */
	public void resize(int logicalWidth, int logicalHeight) {
		this.width2 = logicalWidth;
		this.height2 = logicalHeight;
		// A 0 base on either side would divide by 0, so the first size seen becomes the base and
		// both axis scales come out 1.
		if (baseWidth == 0 || baseHeight == 0) {
			setBaseSize(logicalWidth, logicalHeight);
		}
		
		scaleX = (float)logicalWidth / baseWidth;
		scaleY = (float)logicalHeight / baseHeight;
		// scale3 ignores the base size: for 1280x720, width/800 is 1.6 and height/480 is 1.5,
		// giving 1.55.
		final int logicalMinimum = 800; //초기 기본광폭 800x480
		final int aspect = 480;
		float scale1 = (float)logicalWidth / logicalMinimum;
		float scale2 = (float)logicalHeight / aspect;
		scale3 = (scale1 + scale2) / 2;
	}
	/**
	 * Protected so a subclass's initStyle can write per-axis float entries.
	 */
	protected final void setStyleFloat(PropertyMap map, String attribute, int axis, float value) {
		map.putFloatAt(attribute, axis, value);
	}
	/**
	 * Writes 0 at axes 0, 1 and 2; the list helpers here read only axes 0 and 1.
	 */
	private final void setStyleAxes(PropertyMap map, String attribute) {
		setStyleFloat(map, attribute, 0, 0);
		setStyleFloat(map, attribute, 1, 0);
		setStyleFloat(map, attribute, 2, 0);
	}
	public final float getScaledDimension(String key, int axis) {
		// With a stored 10 at axis 0 and scaleX 2, the result is 20.
		final float value = getStyle().getFloatAt(key, axis);
		return value * getScale(axis);
	}

	@Override
	protected void initStyle(PropertyMap map) {
		// super runs first, so the entries below are written after the builder's own.
		super.initStyle(map);
		// 전체화면 배경색
		map.putInt("colorBackgroundDefault", -16777148);
		// 기본 텍스트색
		map.putInt("colorTextDefault", -1);
		map.putInt("colorTextTitleMinor", -1);
		map.putInt("colorTextTitleTitle", -1);
		map.putInt("colorTextTitleLabel", -1);
		map.putInt("fontFaceStyleFlagsText", 96);
		map.putInt("fontFaceStyleFlagsTitle", 160);

		// 8388608 is 0x800000, the very bit createItemFrame masks off, so default frame flags
		// reach createWithValue as 0.
		map.putInt("itemFrameFlags", 8388608);
		map.putInt("listDirectionDefault", 1);
		setStyleAxes(map, "listElementGapIdeal");
		setStyleAxes(map, "listEdgeGapIdealMin");
		setStyleAxes(map, "listEdgeGapIdealMax");
		
		setStyleAxes(map, "buttonGroupEdgeGapIdeal");
		map.putFloat("buttonGroupGapIdeal", 0);
		map.putInt("buttonGroupAnchorIdealPos", 18);
		map.putInt("buttonGroupAnchorIdealNeg", 17);
	}
	/**
	 * Stores the layout under the same number as its logical kind; a kind createLayoutByIndex does
	 * not handle stores null.
	 */
	private TextLayout initLayout(int logicalKind) {
		TextLayout entry = createLayoutByIndex(logicalKind);
		putSlot(logicalKind, entry);
		return entry;
	}

	/**
	 * A new layout of the text face at the given size.
	 */
	public final TextLayout createFont(int size) {
		// Each call builds a new layout from the render cache with the text style flags; it is not
		// stored in a slot.
		return getRenderCache().createFont(getStyle().getInt("fontFaceStyleFlagsText"), -2, size);
	}

	private TextLayout createSizedLayout(int typeface, int size, int face) {
		FontManager mgr = getRenderCache();
		// The size goes in twice, raw and as mgr.getSize maps it, together with the cache's
		// current language.
		return mgr.loadInstance(typeface, size, mgr.getSize(size), mgr.getLanguage(), face);
	}
	/**
	 * Slot 0 is loaded with style flags 160 at size 4; the others clone slot 0 or 2 with a second
	 * argument of 3, 2 or 1, except that kind 2 loads the text face when its flags differ from the
	 * title flags.
	 */
	protected TextLayout createLayoutByIndex(int logicalKind) {
		TextLayout entry = null;		
		switch (logicalKind) {
		case 0:
			entry = createSizedLayout(160, 4, 1);
			break;
		case 1:
			entry = getRenderCache().cloneInstance(getSlot(0), 3);
			break;
		case 2: {
			final int flags = getStyle().getInt("fontFaceStyleFlagsText");
			// With initStyle's defaults, 96 for text and 160 for title, the flags differ and kind
			// 2 loads a new layout with flags 96; equal flags reuse slot 0, which was loaded with
			// 160.
			if (flags == getStyle().getInt("fontFaceStyleFlagsTitle")) {
				entry = getRenderCache().cloneInstance(getSlot(0), 2);
			} else {
				entry = createSizedLayout(flags, 2, 1);
			}
			break;
		}
		case 3:
			entry = getRenderCache().cloneInstance(getSlot(0), 2);
			break;
		case 4:
			entry = getRenderCache().cloneInstance(getSlot(2), 1);
			break;
		case 5:
			entry = getRenderCache().cloneInstance(getSlot(0), 1);
			break;
		}
		return entry;
	}
	/**
	 * Every resource result is ignored here; a subclass can override to react.
	 */
	@Override
	public void onResult(ResourceEntry resource, int status, Object result) {
	}

	/**
	 * Applies the given pairs to this factory and its rules.
	 */
	public final void prepare(ResourceBank resources, PairSet pairs) {
		applyPairs(resources, pairs);
	}

	/**
	 * Starts the rules of this factory on the given bank.
	 */
	public final void prepare(ResourceBank resources) {
		transform(resources);
	}

	public final void refresh() {
		refreshLayouts();
	}

	public final void setVisitor(Visitor visitor) {
		setInputHandler(visitor);
	}

	public final Visitor getVisitor() {
		return getInputHandler();
	}
	/**
	 * Set the current root view
	 * @param widget
	 */
	public final SceneNode getRootNode() {
		return rootView;
	}

	/**
	 * Replaces the reference without disposing the previous view; releaseRootView is the call that
	 * disposes.
	 */
	protected void setRootView(SceneNode widget) {
		this.rootView = widget;
	}
	/**
	 * Release the currently defined root view
	 */
	public void releaseRootView() {
		// The field is cleared before dispose, so during and after it getRootNode returns null and
		// a second call does nothing.
		SceneNode widget = this.rootView;
		if (widget != null) {
			setRootView(null);
			widget.dispose();
		}
	}

	/**
	 * Dispose the given widget unless it is the current root view.
	 * @param child
	 */
	public void releaseIfDetached(SceneNode child) {
		// Compared by identity: the current root view is kept alive and any other node is disposed
		// at once.
		if (child != this.rootView) {
			child.dispose();
		}
	}
}
