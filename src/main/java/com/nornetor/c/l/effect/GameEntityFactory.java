/*
 * Builds the scene nodes and sprite batches of a level. createObject maps building and type ids to
 * node classes, and the createEntity overloads wrap it. They copy the given DisplayParams and call
 * createWith, then apply matrix, bounds path, pose flags and blend properties, and finally
 * initialize GameActor nodes. The factory also keeps EntityTemplates in insertion order,
 * remembering the leftmost and rightmost, and a density-based threshold for estimateCount. The
 * hero comes from setCurrentData, and the sound calls and the shadow and joint cases of
 * createObject read it, so it must be set before them.
 */
package com.nornetor.c.l.effect;


import com.nornetor.array.ObjectArray;
import com.nornetor.engine.GameEngine;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.StrokeBuilder;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.game.core.LevelSet;
import com.nornetor.c.log.Log2;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.PolylineShape;
import com.nornetor.tag.TagSearch;

abstract public class GameEntityFactory extends LevelSet {

    /**
     * dispose disposes this and sets it to null, so getStateMachine returns null afterwards unless
     * setStateMachine installs another.
     */
    private ShapeManager stateMachine = new ShapeManager();
    private ObjectArray templates = new ObjectArray(16);
    /**
     * These are the templates with the smallest and largest left value seen by addTemplate. The
     * strict comparisons there keep the earlier template on a tie.
     */
    private EntityTemplate first, last;
    /**
     * Set by updateDimensions; both are zero until it runs.
     */
    private float threshold, height;
    /**
     * Divisors for the clip size in createStyledSprite when pose has bit 0x100; setScales sets
     * both together.
     */
    private float speedScale = 1, rangeScale = 1;
    private BuoyantEntity hero;
    /**
     * Reused as the clip rectangle on each createStyledSprite call with pose 0x100, so the next
     * such call overwrites its contents.
     */
    private Rectangle scratchRect = new Rectangle();
    /**
     * Passed by createActor. createEntity works on a copy, so nodes never share or change it.
     */
    private DisplayParams defaultParams = new DisplayParams(null, null);
    private String factoryName = "P2DGameEntityFactory";
    private int columns, rows;
    private float focusRadius;
    
    public GameEntityFactory(GameEngine game, LayoutView layout) {
        super(game, layout);
        setBehaviorFactory(game.getBehaviorFactory());
        // Sets a 1 by 1 grid before onInit runs, so the hook sees one column and one row.
        setDimensions(1, 1);
        // onInit runs from this constructor, so in a subclass it runs before that subclass's own
        // field initializers and constructor body.
        onInit();
    }

    @Override
    public void dispose() {
        super.dispose();
        stateMachine.dispose();
        stateMachine = null;
        hero = null;
    }
    
    @Override
    protected void initEventTable(NameDictionary dicts) {
        super.initEventTable(dicts);
        // ComponentFactory's tables are defined first, then defineNames lets a subclass add its
        // own names after them.
        dicts.defineAll(20000, ComponentFactory.typeNames);
        dicts.defineAll(20100, ComponentFactory.frontNames);
        dicts.defineRange(20004, 0, ComponentFactory.jointNames);
        defineNames(dicts);
    }
    
    /**
     * Hook for subclasses to define their own names, after these.
     */
    protected void defineNames(Dictionary dict) {
    }

    /**
     * The transform kind for a node's paint, as computeLayer gives it; subclasses override it.
     */
    protected int countSlots(SceneNode node) {
        return computeLayer(node);
    }
    
    protected void setStateMachine(ShapeManager machine) {
        stateMachine = machine;
    }
    
    final public ShapeManager getStateMachine() {
        return stateMachine;
    }
    
    public void attachActor(ActorEntity actor) {
        setCurrentData(actor);
    }
    
    @Override
    public void setCurrentData(ActorEntity actor) {
        super.setCurrentData(actor);
        // The cast throws ClassCastException for an actor that is not a BuoyantEntity, after the
        // base class has already stored it.
        hero = (BuoyantEntity) actor;
        // The focus radius is three quarters of the hero radius; for example, radius 40 gives 30.
        setFocusRadius(hero.getRadius() * 0.75f);
    }
    
    final public BuoyantEntity getHero() {
        return hero;
    }

    /**
     * Plays the cue with the given id on the hero's sound player.
     */
    public final int playEffect(int id) {
        // hero is null before setCurrentData and after dispose, so this throws
        // NullPointerException then. setPhase and the four-argument playEffect share that
        // requirement.
        return hero.getSoundPlayer().play(id);
    }

    /**
     * Plays the cue that marks a step of play (0 a launch, 4 a homing lock).
     */
    public final int setPhase(int id) {
        return playEffect(id);
    }

    /**
     * Plays variant index of the cue (-1 for a random one).
     */
    public final int playEffect(int id, int index, boolean force, int[] state) {
        return hero.getSoundPlayer().playEntryById(id, index, 2, force, state);
    }

    /**
     * The grid of world cells, columns by rows.
     */
    public void setDimensions(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public final int getColumns() {
        return columns;
    }

    public final int getRows() {
        return rows;
    }

    /**
     * The distance around the hero that counts as in focus.
     */
    public void setFocusRadius(float radius) {
        focusRadius = radius;
    }
    
    /**
     * Hook for subclasses to perform post-initialization tasks
     */
    protected void onInit() {
    }
    
    /**
     * Return an image resource by name
     */
    final public ImageData findImageAt(String name, int id) {
        // The lookup result is cast to ImageData, so a value of another type throws
        // ClassCastException.
        return (ImageData) getCreator().findValue(name, id);
    }
    
    public ImageData findImage(String fileName, boolean lenient) {
        // When lenient is false, a missing image is reported through Log2.assertWithMessage.
        // Either way the result is returned, even when it is null.
        ImageData image = findImageAt(fileName, 10);
        if (!lenient) {
            Log2.assertWithMessage(factoryName, "findImageResourceWithFileName", "Image not found: " + fileName, image != null);
        }
        return image;
    }
    
    public ImageData getImage(String fileName) {
        return findImage(fileName, false);
    }
    
    protected ImageData imageOf(ShapeDef shape) {
        return shape.getGroup().getProperty(shape);
    }
    
    public abstract boolean matchesName(String name);
    

    /**
     * Template methods
     */
    
    /**
     * Registers a material template, as addTemplate.
     */
    protected void setLayerSet(EntityTemplate template) {
        addTemplate(template);
    }

    protected void addTemplate(EntityTemplate template) {
        // first and last are updated before the add. A template is added even when another has the
        // same name, and templateFor then returns whichever was added earlier.
        if (first == null || first.left > template.left) {
            first = template;
        }
        if (last == null || last.left < template.left) {
            last = template;
        }
        templates.add(template);
    }
    
    final public EntityTemplate getTemplate(int i) {
        return (EntityTemplate) templates.get(i);
    }

    final public int indexOfTemplate(String name) {
        // Returns -1 when no template has the name, which findTemplate turns into null.
        return TagSearch.indexOfNamedIn(templates, name, 0);
    }
    
    final public EntityTemplate findTemplate(String name) {
        int i = indexOfTemplate(name);
        return i == -1 ? null : (EntityTemplate) templates.get(i);
    }
    
    final public int getCount() {
        return templates.size();
    }
        
    final public EntityTemplate getFirst() {
        return first;
    }
    
    final public EntityTemplate getLast() {
        return last;
    }
    
    final public EntityTemplate templateFor(ShapeDef sprite) {
        int count = templates.size();
        EntityTemplate t;
        // Scans in insertion order and returns the first template whose name the shape has, or
        // null when none matches.
        for (int i = 0;i < count;i++) {
            t = (EntityTemplate) templates.get(i);
            if (sprite.hasName(t.name)) {
                return t;
            }
        }
        return null;
    }
    
    final public String nameOrDefault(ShapeDef sprite, String name) {
        EntityTemplate template = templateFor(sprite);
        return template != null ? template.name : name;
    }

    protected Limit applyLimit(Limit limit, EntityTemplate template) {
        // Writes the template's top into lowerFlag and returns the same Limit object, not a new
        // one.
        limit.lowerFlag = template.top;
        return limit;
    }
    
    /**
     *  Update model parameters
     */

    protected void updateDimensions(ShapeDef body) {
        // threshold = height² × density / 24, using the root frame height of the body's frame and
        // the density of its image tiles. For example, height 12 and density 2 give 144 × 2 / 24 =
        // 12. A fragment without tiles throws NullPointerException here.
        height = body.getFrame().getRootFrame().height();
        float threshold = height * height;
        threshold *= body.getImageFragment().getTiles().getDensity();
        threshold /= 24;
        this.threshold = threshold;
    }
    
    final public float getBodyHeight() {
        return height;
    }
    
    final protected float getThreshold() {
        return threshold;
    }
    
    /**
     * @return estimated max count
     */
    public int estimateCount(Box3 rect) {
        // The estimate is the area over the threshold, rounded up and capped at 24. With threshold
        // 12, a 10 by 10 box gives ceil(8.33) = 9, and a 30 by 20 box gives 50, capped to 24.
        // Before updateDimensions the threshold is 0: a nonzero area then yields infinity, which
        // becomes 24, and a zero area yields NaN, which casts to 0.
        float threshold = getThreshold();
        int maxCount = (int) Math.ceil(rect.getWidth() * rect.getHeight() / threshold);
        if (maxCount > 24) maxCount = 24;
        return maxCount;
    }
    
    protected void setScales(float timeScale, float spaceScale) {
        speedScale = timeScale;
        rangeScale = spaceScale;
    }
    
    
    /********************************************************************
     * 
     * Entity creation
     *
     ********************************************************************/

    
    // create supported components
    @Override
    protected Object createObject(int building, int type, Object tag) {
        Object node;
        switch (building) {
            case 20000 :
                // Needs the hero set through setCurrentData, since its body supplies the shadow's
                // view metrics.
                node = new ShadowEntity(this, building, type, getHero().getBody());
                break;
            case 20001 :
                node = new MarkerEntity(this, building, type);
                break;
            case 20002:
                node = new StageNode(this, building, type);
                break;
            case 20003:
                PolylineShape pnode = new PolylineShape(this, building, type);
                node = pnode;
                // 128 << 10 is 131072, the same flag ShadowEntity sets on itself.
                pnode.setFlags(128 << 10);
                break;
            case 20004:
                PairJointEntity pair = null;
                node = null;
                // Only types 0 and 2 build a joint. Any other type leaves node null, skips the
                // marker and returns null.
                if (type == 0) {
                    pair = new RevoluteJointEntity(this, building, type);
                    node = pair;
                } else if (type == 2) {
                    pair = new RigidJointEntity(this, building, type);
                    node = pair;
                }
                if (node != null) {
                    // The marker is a square whose side equals the hero radius, centred on the
                    // origin; for example, radius 20 draws from (-10, -10) with size 20. Only type
                    // 2 reaches the recolouring, since type 0 is excluded.
                    StrokeSprite path = getRectPool();
                    float size = getHero().getRadius();
                    if (type != 0) path.setStrokeColor(0, 0xffffff00);
                    RenderUtil.drawRect(path, -size / 2, -size / 2, size, size);
                    pair.setMarker(path);
                }
                break;
            default:
                // Every other building id goes to the base class along with the tag, which the
                // cases above ignore.
                node = super.createObject(building, type, tag);
                break;
        }
        return node;
    }

    final public SceneNode createEntity(int factoryId, int entityId, DisplayParams params, int pose) {
        DisplayParams effective;
        // params is declared as DisplayParams, so this test fails only for null, which gets fresh
        // default params. Otherwise the entity is built from a copy, and the caller's object
        // itself is not modified.
        if (params instanceof DisplayParams) {
            effective = (DisplayParams) params.copy();
        } else {
            effective = new DisplayParams(null, null);
        }
        SceneNode node = (SceneNode) createWith(factoryId, entityId, effective);
        if (effective instanceof DisplayParams && effective.matrix != null) {
            node.ensurePaint().setTransform(effective.matrix);
        }
        // A bounds path is drawn only for bounds that report isExpanded.
        if (effective.bounds.isExpanded()) {
            RenderUtil.drawPath(node, effective.bounds);
        }
        // Bit 0 of pose adds the flags 3 << 16, which is 0x30000; createActor always passes pose
        // 1.
        if ((pose & 1) != 0) {
            node.addFlags(3 << 16);
        }
        // Blend properties go on after transform, path and flags and before actor initialization,
        // so ensureInitialized runs on a node that already has them.
        PropertyReader blend = effective.getBlend();
        if (blend != null) {
            node.applyProperties(blend);
        }
        if (node instanceof GameActor) {
            ((GameActor) node).ensureInitialized();
        }
        return node;
    }

    final public SceneNode createEntity(int factoryId, int entityId, DisplayParams params) {
        return createEntity(factoryId, entityId, params, 0);
    }

    final public SceneNode createEntity(int factoryId, int entityId) {
        return createEntity(factoryId, entityId, null);
    }

    final public SceneNode createEntity(int factoryId) {
        return createEntity(factoryId, 0);
    }
    
    final public ObjectArray createEntities(PairSet productIds) {
        int count = productIds.size();
        // Each pair's key is the factory id and its value is the entity id; the result keeps the
        // pair order.
        ObjectArray items = new ObjectArray(count, 0);
        for (int i = 0;i < count;i++) {
            items.add(createEntity(productIds.keyAt(i), productIds.valueAt(i)));
        }
        return items;
    }

    public Actor createActor(int factoryId, int entityId) {
        // Uses pose 1. The cast throws if the component is not an Actor.
        return (Actor) createEntity(factoryId, entityId, defaultParams, 1);
    }

    public final SceneNode spawn(int factoryId, int entityId) {
        return createEntity(factoryId, entityId);
    }

    public final Actor spawnActor(int factoryId, int entityId) {
        return createActor(factoryId, entityId);
    }

    public PathNode createPathNode(int entityId, int nodeId) {
        DisplayParams params = new DisplayParams();
        // The node id is boxed into params.extra. createEntity copies the params, extra included,
        // before passing them to createWith under building id 20008. The cast throws if the result
        // is not a PathNode.
        params.extra = new Integer(nodeId);
        return (PathNode) createEntity(20008, entityId, params);
    }

    public SceneNode createEntityFromProperty(PropertyReader props, String key, int pose) {
        SceneNode entity = null;
        // A missing value returns null. Otherwise the value is parsed into pairs with the event
        // table, and only the first pair is used, as factory id and entity id.
        String value = PropertyUtils.getString(props, key);
        if (value != null) {
            PairSet pairs = GridUtils.parsePairs(value, ',', getEventTable());
            entity = createEntity(pairs.keyAt(0), pairs.valueAt(0), null, pose);
        }
        return entity;
    }

    public final SceneNode loadPart(PropertyReader props, String key, int pose) {
        return createEntityFromProperty(props, key, pose);
    }

    public final void storePart(PropertyAccess props, String key, SceneNode entity) {
        storeEntity(props, key, entity);
    }

    public void storeEntity(PropertyAccess props, String key, SceneNode entity) {
        // Writes row then column as one comma-separated pair through the same event table that
        // createEntityFromProperty parses with.
        PropertyUtils.putString(props, key, GridUtils.formatPair(entity.row(), entity.column(), ',', getEventTable()));
    }
    
    /**
     * SpriteBatch helpers
     */

    protected SpriteBatch createSpriteBatch(int pose) {
        // 512 is always OR-ed into pose before the batch is obtained.
        SpriteBatch sprite = obtainTriangle(pose | 512);
        sprite.setMode(4);
        return sprite;
    }
    
    public StyledSprite createStyledSprite(ShapeDef body, Sprite sprite, int pose) {
        body.hasFlag(4);
        Polygon2D[] handles = Polygon2D.filterPolygons(sprite.getFrameHandles());
        ImageData resource = imageOf(body);
        ImageFragment transforms = body.getImageFragment();
        TileGrid tiles = transforms.getTiles();
        float baseScale = transforms.getBaseScale();
        int shift = transforms.getShift();
        boolean fx = body.hasFlag(1 << 11), fy = body.hasFlag(1 << 12);
        // Tile grids with more than one tile add 0x40 to the pose bits.
        int contentDepth = tiles != null && tiles.getCount() > 1 ? 0x40 : 0;
        SpriteBatch batch = obtainTriangle(520 | pose | contentDepth);
        Rectangle base = sprite.getRootFrame(), frame = sprite.getClipRect();
        Rectangle clip = null;
        // The frame is copied before scaling, so the rectangle returned by getClipRect is not
        // changed.
        if (baseScale != 1) {
            frame = new Rectangle(frame);
            frame.scale(baseScale, baseScale);
        }
        if ((pose & 0x100) != 0) {
            // The clip size is the root frame divided by the scales; for example, 200 by 100 with
            // speedScale 2 and rangeScale 0.5 gives 100 by 200.
            scratchRect.set(0, 0, base.width() / speedScale, base.height() / rangeScale);
            clip = scratchRect;
        }
        // Polygon outlines are drawn when the sprite has frame handles and there are either no
        // tiles or flag 1 << 13 is set. Depth is Polygon2D.totalCount minus twice the polygon
        // count; for example, a total of 9 over two polygons gives 5.
        if (handles != null && (tiles == null || body.hasFlag(1 << 13))) {
            int depth = handles.length;
            batch.setDepth3(Polygon2D.totalCount(handles) - depth * 2);
            batch.drawAnchored(resource, fx ? 1 : 0, fy ? 1 : 0);
            drawPolygons(handles, batch, base, sprite.getMatrix(), clip, 0);
        } else {
            // Otherwise one quad is drawn with depth 2. Its source rectangle comes from frame 0
            // when tiled, and from the fragment's frame index when not.
            Rectangle sourceRect = new Rectangle();
            sprite.fillFrameRect(tiles == null ? transforms.getFrameIndex() : 0, sourceRect);
            batch.setDepth3(2);
            batch.drawAnchored(resource, fx ? 1 : 0, fy ? 1 : 0);
            batch.drawQuad(frame, sourceRect, clip, shift);
        }
        if (tiles != null) {
            // Tiled content also gets the tile setup and a region spanning the frame's min and max
            // corners.
            batch.setTiles(resource, tiles, transforms.getFrameIndex(), transforms.getFrameCount());
            batch.addRegion(0, shift, frame.minX, frame.minY, frame.maxX, frame.maxY, 9);
        }
        return batch;
    }
    
    final public StyledSprite createStyledSprite(ShapeDef body, Sprite sprite) {
        return createStyledSprite(body, sprite, 0);
    }
    
    final public StyledSprite createStyledSprite(ShapeDef body) {
        return createStyledSprite(body, body.getFrame());
    }
    
    protected static void drawPolygons(GeometricShape2D[] handles, SpriteBatch batch, Rectangle base, Rectangle matrix, Rectangle clip, float scale) {
        // Resets the batch first. A null array, or exactly one Rectangle, draws one quad from
        // base. Otherwise each Polygon2D is stroked and other shape types are skipped, so an empty
        // array draws nothing. scale is used only by the stroke path.
        batch.reset();
        if (handles != null && (handles.length != 1 || !(handles[0] instanceof Rectangle))) {
            for (int i = 0, count = handles.length;i < count;i++) {
                if (handles[i] instanceof Polygon2D) {
                    StrokeBuilder.strokePolyline(batch, ((Polygon2D) handles[i]).getVertices(), base, matrix, clip, scale);
                }
            }
        } else {
            batch.drawQuad(base, matrix, clip, 0);
        }
    }

    protected static void drawPolygonsNoClip(GeometricShape2D[] handles, SpriteBatch batch, Rectangle base, Rectangle matrix, float scale) {
        drawPolygons(handles, batch, base, matrix, null, scale);
    }
    
}
