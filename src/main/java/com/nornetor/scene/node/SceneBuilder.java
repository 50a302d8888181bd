package com.nornetor.scene.node;

import com.nornetor.c.ab.tool.PolylineShape;
import com.nornetor.c.ab.tool.SquareShape;
import com.nornetor.c.n.anim.AnimNodeBase;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.named.NamedValue;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.array.ObjectArray;
import com.nornetor.engine.GameEngine;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.graphics.sprite.FrameSheet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.QuadImage;
import com.nornetor.graphics.sprite.ShapeSprite;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.property.PropertyMap;
import com.nornetor.render.node.RenderContext;
import com.nornetor.resource.KeyFormatter;

public abstract class SceneBuilder extends GameWorld implements KeyFormatter {
	/**
	 * One shared instance serves as the zero value for every sprite kind.
	 */
	protected static final Integer zeroFlags = new Integer(0);


	/**
	 * The scale is read when a rectangle or line is created. Changing it later does not touch
	 * sprites that already exist.
	 */
	private float scale = 3.0f;
	private final FontManager renderCache;
	private ObjectArray slots;
	private final NamedValue resources;

	
	public SceneBuilder(GameEngine anApp, SceneContainer aScene, LayoutView aStage) {
		super(anApp.getResourceBank(), aScene, anApp.getAudioMixer(), 
				anApp.getProperties().getInt("CPU_RATING"), 
				anApp.getProperties().getInt("MEMORY_RATING"));
		renderCache = anApp.getFontManager();
		slots = new ObjectArray(16, 16);
		resources = anApp.getTimerPool();
		setShape(aStage);
	}

	@Override
	protected void cleanup() {
		super.cleanup();
		release();
	}

	protected void release() {
		// After release, setLayout, getLayout and refreshLayouts throw NullPointerException.
		slots = null;
	}

	/**
	 * Registers zero flags for all sprite kinds.
	 */
	@Override
	protected void initBuffer(PropertyMap aFlagHolder) {
		super.initBuffer(aFlagHolder);
		registerFlags(aFlagHolder);
		initStyle(aFlagHolder);
	}

	protected void registerFlags(PropertyMap aFlagHolder) {
		// setFlags writes the same keys, so calling it afterwards replaces these zeros.
		aFlagHolder.putValue("appFlagsAnimPlayer2D", SceneBuilder.zeroFlags);
		
		aFlagHolder.putValue("appFlagsLine", SceneBuilder.zeroFlags);
		aFlagHolder.putValue("appFlagsImage", SceneBuilder.zeroFlags);
		aFlagHolder.putValue("appFlagsRect", SceneBuilder.zeroFlags);
		aFlagHolder.putValue("appFlagsText", SceneBuilder.zeroFlags);
		aFlagHolder.putValue("appFlagsTriangle2D", SceneBuilder.zeroFlags);
	}

	/**
	 * Registers the flags for all sprite kinds. Every kind gets 0x1,
	 * animation players, images and texts also 0x8; {@code isFixed}
	 * adds 0x4 and {@code isTall} adds 0x20 to all of them.
	 */
	protected void setFlags(PropertyMap anApp, boolean isFixed, boolean isTall) {
		// For example, isFixed and isTall give 0x24, so images get 0x2D and lines get 0x25.
		int lMerit = 0;
		
		if (isFixed) {
			lMerit |= 4;
		}
		if (isTall) {
			lMerit |= 0x20;
		}			
		anApp.putValue("appFlagsAnimPlayer2D", new Integer(1 | 8 | lMerit));
		anApp.putValue("appFlagsLine", new Integer(1 | lMerit));
		anApp.putValue("appFlagsImage", new Integer(1 | 8 | lMerit));
		anApp.putValue("appFlagsRect", new Integer(1 | lMerit));
		anApp.putValue("appFlagsText", new Integer(1 | 8 | lMerit));
		anApp.putValue("appFlagsTriangle2D", new Integer(1 | lMerit));
	}

	/**
	 * Registers the default flags: fixed, not tall.
	 */
	protected void registerDefaultFlags(PropertyMap anApp) {
		// This gives 0xD to animation players, images and texts, and 0x5 to the other kinds.
		setFlags(anApp, true, false);
	}

	/**
	 * Sets the style values of the widgets; runs after registerFlags.
	 */
	protected void initStyle(PropertyMap aStyle) {
	}

	/**
	 * The stage this builder lays out on.
	 */
	public LayoutView getLayoutView() {
		return getLayout();
	}

	/**
	 * The scene this builder creates its sprites in, as the render context it is on GL displays.
	 */
	public final RenderContext getRenderContext() {
		return (RenderContext)getViewport();
	}

	protected final PropertyMap getFlagMap() {
		return getBuffer();
	}

	protected final Object obtain(int aKind) {
		return createOfType(aKind);
	}

	public final Object create(int aKind, Object anInit) {
		return createWithArg(aKind, anInit);
	}

	public final Object create(int aKind, int aType) {
		return createEmpty(aKind, aType);
	}

	public final Object createWith(int aKind, int aType, Object anInit) {
		return createWithDefaultFlags(aKind, aType, anInit);
	}

	public final Object createDefault(int aKind) {
		return createOfType(aKind);
	}

	public final FontManager getRenderCache() {
		return renderCache;
	}

	/**
	 * Stores a text layout in the given slot, allocating an id for the
	 * slot on first use.
	 */
	public void setLayout(int aSlot, TextLayout aLayout) {
		// The array grows first so that aSlot is addressable. The id is allocated only once per
		// slot, and later calls register the new layout under the same id.
		slots.ensureSize(aSlot + 1);
		Integer lId = (Integer)slots.get(aSlot);
		FontManager lCache = getRenderCache();
		if (lId == null) {
			lId = new Integer(lCache.newId());
			// The argument order is value first, then index.
			slots.set(lId, aSlot);
		}
		lCache.register(lId, aLayout);
	}

	public final TextLayout getLayout(int aSlot) {
		Integer lId = (Integer)slots.get(aSlot);
		return getRenderCache().lookup(lId);
	}

	public final TextLayout getSlot(int aSlot) {
		return getLayout(aSlot);
	}

	public final void putSlot(int aSlot, TextLayout aLayout) {
		setLayout(aSlot, aLayout);
	}

	public final TextLayout getTextLayout(int aSlot) {
		return getLayout(aSlot);
	}

	public final TextLayout createTextLayout(int aSlot) {
		return getLayout(aSlot);
	}

	public final TextLayout getFont(int aSlot) {
		return getLayout(aSlot);
	}

	public void refreshLayouts() {
		int lCount = slots.size();
		for (int i = 0; i < lCount; i++) {
			// This assumes every slot below size holds a registered layout.
			getLayout(i).start();
		}
	}

	protected final NamedValue getResources() {
		return resources;
	}
	
	/**
	 * Factory contract implementation for the sprite kinds of this builder.
	 */
	@Override
	protected Object createObject(int aFactoryCode, int anRtti, Object aFlags) {
		Object lResult;
		
		// Codes 110 and 115 pass the flags through unchanged, and codes 118 to 120 build shapes
		// directly without flags. Any other code goes to the superclass.
		switch (aFactoryCode) {
			case 110 :
				lResult = viewport.build(aFactoryCode, anRtti, aFlags);
				break;
				
			case 113 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsImage"));
				break;
				
			case 112 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsText"));
				break;
				
			case 111 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsRect"));
				((StrokeSprite)lResult).setStrokeWidth(getScale());
				break;
				
			case 116 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsLine"));
				((QuadImage)lResult).setAngle(getScale());
				break;
				
			case 117 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsTriangle2D"));
				break;
				
			case 114 :
				lResult = viewport.build(aFactoryCode, anRtti, 
						resolveFlags(aFlags, 0, "appFlagsAnimPlayer2D"));
				break;
				
			case 115 :
				lResult = viewport.build(aFactoryCode, anRtti, aFlags);
				break;
				
			case 118 :
				lResult = new ShapeSprite(this, anRtti);
				break;
				
			case 119 :
				lResult = new SquareShape(this, aFactoryCode, anRtti);
				break;
				
			case 120 :
				lResult = new PolylineShape(this, aFactoryCode, anRtti);
				break;
				
			default :
				lResult = super.createObject(aFactoryCode, anRtti, aFlags);
		}
		return lResult;
	}
	
	/**
	 * Resolves the sprite flags: the registered value for the given key
	 * if no flags are given, the indexed element of an array, or the
	 * given flags themselves.
	 */
	private Integer resolveFlags(Object aFlags, int anIndex, String aPushOffset) {
		// A null aFlags falls back to the registered value. An array element or a plain value must
		// be an Integer, or the cast throws ClassCastException.
		return (aFlags == null) 
				? (Integer)getFlagMap().getValue(aPushOffset)
				: ((aFlags instanceof Object[])
					? (Integer)((Object[])aFlags)[anIndex]
					: (Integer)aFlags);
	}
	
	
	public SpriteRenderer obtainPanel() {
		return (SpriteRenderer)obtain(113);
	}

	/**
	 * Adds a drawable from the given image and tile grid.
	 * 
	 * @param aSize Width of the drawable; its height follows from the grid.
	 * @return A sprite that reflects the given arguments.
	 */
	protected final SpriteRenderer addSprite(ImageData aTriplet, TileGrid aGrid, int aColor, int aId, float aSize) {
		SpriteRenderer lNode = obtainPanel();
		lNode.setSource(aTriplet, aGrid);
		// The height follows the grid, e.g. size 64 with inverse aspect ratio 0.5 gives 32.
		lNode.drawFrame(aColor, aId, 0, 0, aSize, aSize * aGrid.getInverseAspectRatio(), 36);
		return lNode;
	}

	/**
	 * Adds a drawable from the given image and fragment.
	 * 
	 * @return A sprite that reflects the given arguments.
	 */
	public final SpriteRenderer addSpriteAt(ImageData aTriplet, ImageFragment thisFrame, int aColor, int aId, float aSize) {
		SpriteRenderer lNode = obtainPanel();
		lNode.drawSpriteScaled(aTriplet, thisFrame, aColor, aId, aSize);
		return lNode;
	}

	/**
	 * Like {@link #addSpriteAt}, with {@code 0} and the fragment's frame count.
	 * 
	 * @return A sprite that reflects the given arguments.
	 */
	public final SpriteRenderer addSpriteSimple(ImageData aTriplet, ImageFragment anImage, float aSize) {
		// The frame count is passed as the id argument.
		return addSpriteAt(aTriplet, anImage, 0, anImage.getFrameCount(), aSize);
	}
	
	/**
	 * Adds a drawable from the image and the first frame of the given frame set.
	 * 
	 * @return A sprite that reflects the given arguments.
	 */
	public SpriteRenderer addSpriteFromNode(FrameSet aTriplet, float aSize) {
		return addSpriteSimple(aTriplet.getImage(), aTriplet.getFirstFrame(), aSize);
	}

	
	public final SpriteRenderer createSprite(ImageData anImage, ImageFragment aFrame, float aSize) {
		return addSpriteSimple(anImage, aFrame, aSize);
	}

	public final SpriteRenderer createSprite(ImageData anImage, ImageFragment aFrame, int aColor, int aId, float aSize) {
		return addSpriteAt(anImage, aFrame, aColor, aId, aSize);
	}

	public final SpriteRenderer createSprite(FrameSet aFrames, float aSize) {
		return addSpriteFromNode(aFrames, aSize);
	}

	public final SpriteRenderer createSimpleSprite(ImageData anImage, ImageFragment aFrame, float aSize) {
		return addSpriteSimple(anImage, aFrame, aSize);
	}

	public final SpriteRenderer createSpriteItem(ImageData anImage, ImageFragment aFrame, float aSize) {
		return addSpriteSimple(anImage, aFrame, aSize);
	}

	/**
	 * Creates the object of the given kind as a node.
	 */
	public final SceneNode createNode(int aKind) {
		return (SceneNode)createOfType(aKind);
	}

	/**
	 * Creates a plain node with the given number of child slots.
	 */
	public final SceneNode createNode(int aCount, boolean isExpandable) {
		return createEntityOfKind(aCount, isExpandable);
	}

	public final SceneNode createContainer(int aCount, boolean isExpandable) {
		return createEntityOfKind(aCount, isExpandable);
	}

	/**
	 * Creates a plain layer node laid out at the given row and column.
	 */
	public final SceneNode createLayer(int aRow, int aColumn, boolean isExpandable) {
		return createEntityAt(aRow, aColumn, isExpandable);
	}

	public final SceneNode createLayer(int aCount, boolean isExpandable) {
		return createEntityOfKind(aCount, isExpandable);
	}

	public final SceneNode createGroup(int aCount, boolean isExpandable) {
		return createEntityOfKind(aCount, isExpandable);
	}

	public final SceneNode createGroup(int aCount) {
		return createDefaultEntity(aCount);
	}

	public final SceneNode createFrame(int aCount) {
		return createDefaultEntity(aCount);
	}

	public final SceneNode createSlot(int aCount) {
		return createDefaultEntity(aCount);
	}

	/**
	 * Rectangle factory.
	 * @param aRequest render hints; if bit 0x200 is set, the registered
	 * rectangle flags are ORed in.
	 */
	public StrokeSprite obtainRect(int aRequest) {
		// For example, request 0x201 with the default rectangle flags 0x5 gives 0x205; bit 0x200
		// itself stays set.
		if ((aRequest & 0x200) != 0) {
			aRequest |= getFlagMap().getInt("appFlagsRect");
		}
		return (StrokeSprite)create(111, new Integer(aRequest));
	}

	public StrokeSprite getRectPool() {
		return (StrokeSprite)obtain(111);
	}

	/**
	 * Line factory.
	 * 
	 * @see #obtainRect
	 */
	public QuadImage obtainLine(int aRequest) {
		if ((aRequest & 0x200) != 0) {
			aRequest |= getFlagMap().getInt("appFlagsLine");
		}
		return (QuadImage)create(116, new Integer(aRequest));
	}

	public TextSprite getTextPool() {
		return (TextSprite)obtain(112);
	}

	/**
	 * Animation player factory.
	 * 
	 * @param aRequest render hints; if bit 0x200 is set, the registered
	 * animation player flags are ORed in.
	 * @param aManager {@code FrameSheet.class} selects the 2D player,
	 * any other class the other one.
	 */
	public final AnimNodeBase obtainAnimPlayer(int aRequest, Class aManager) {
		int lCode = ((aRequest & 0x200) != 0)
				? aRequest | getFlagMap().getInt("appFlagsAnimPlayer2D")
				: aRequest;
		// This compares class identity, so a subclass of FrameSheet selects 115.
		return (AnimNodeBase)create((aManager == FrameSheet.class)
				? 114
				: 115, new Integer(lCode));
	}

	public final AnimNodeBase obtainAnimPlayerFor(Class aManager) {
		// The values setFlags writes have bit 0x200 clear, so they are used as they are.
		return obtainAnimPlayer(getFlagMap().getInt("appFlagsAnimPlayer2D"), aManager);
	}

	/**
	 * Triangle factory.
	 * 
	 * @see #obtainRect
	 */
	public SpriteBatch obtainTriangle(int aRequest) {
		if ((aRequest & 0x200) != 0) {
			aRequest |= getFlagMap().getInt("appFlagsTriangle2D");
		}
		return (SpriteBatch)create(117, new Integer(aRequest));
	}
	
	
	/**
	 * Returns the key unchanged.
	 */
	@Override
	public String formatKey(int anIndex, String anId) {
		return anId;
	}
	
	/**
	 * Formats the given key with index {@code 2}.
	 */
	public final String resolveString(String anId) {
		return formatKey(2, anId);
	}

	public String[] resolveAll(int anIndex, String[] aKeys) {
		for (int i = 0; i < aKeys.length; i++) {
			// The given array is modified in place and returned.
			aKeys[i] = formatKey(anIndex, aKeys[i]);
		}
		return aKeys;
	}
	
	/**
	 * Sets the scale passed to new rectangles and lines.
	 * @param aFactor size scale
	 */
	public void setScale(float aFactor) {
		scale = aFactor;
	}
	
	public final float getScale() {
		return scale;
	}
}
