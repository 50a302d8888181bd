/*
 * Builds and wires a game world on top of the base entity factory. Construction hooks up the level
 * reader, fills text layout slots and installs a sink that restores actor strength. Dictionary
 * names are defined for numeric categories, and component templates go into an entity table keyed
 * by type (row) and index (column). The level grid is built from XML row by row. During loading,
 * queueSprite collects sprite requests that transform turns into shape groups through flushPending
 * before registerDefaults looks those shapes up by name; once attachController sets a layer set,
 * applyPairs and transform also update every shape group. createObject maps each category id to a
 * concrete game object, most built around a view resolved from the template registered for that
 * category and index.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Sprite;
import com.nornetor.engine.GameEngine;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.c.lookup.CellRegistry;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.game.core.GridIndexer;
import com.nornetor.game.core.LevelSet;
import com.nornetor.game.core.LevelSet2;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.EntityTemplate;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DampedEmitter;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.FrameSet;
import com.nornetor.c.l.effect.FrameShapeNode;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.l.effect.OrbitEmitter;
import com.nornetor.audio.cue.PairedDrawable;
import com.nornetor.c.l.effect.ParticleSystemActor;
import com.nornetor.c.l.effect.PathNode;
import com.nornetor.c.l.effect.RainbowEmitter;
import com.nornetor.c.l.effect.RotatingEmitter;
import com.nornetor.c.l.effect.ShadowEntity;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.engine.game.entity.ShapeFrame;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.c.l.effect.SpiralEmitter;
import com.nornetor.c.l.effect.SprayEmitter;
import com.nornetor.c.l.effect.TextEmitter;
import com.nornetor.c.l.effect.CarouselAction;
import com.nornetor.c.l.c.c.xml.FpLevelXml;
import com.nornetor.c.l.c.c.xml.LevelXmlReader;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.engine.graphics.render.PathJoint;
import com.nornetor.graphics.sprite.SpriteBatch;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.geometry.ShapeMath;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.engine.math.transform.ScaleTransform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.aa.path.PathUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeGroup;
import com.nornetor.scene.shape.ShapeRegistry;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.c.l.parse.ElementFactory;
import com.nornetor.c.l.parse.SerializableElement;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.billing.PurchaseManager;

public abstract class GameWorldScreen extends GameEntityFactory {
    /**
     * Name tables shared by every screen instance; null until setTables runs, and the getters hand
     * back these same arrays.
     */
    private static String[] paletteNames;
    private static String[] textureNames;
    private static String[] modelNames;
    private static String[] effectNames;
    private static String[] fontNames;

    protected static final String NO_NAME = null;

    /**
     * Level set of the attached controller; while non-null, applyPairs and transform walk every
     * shape group. Set by attachController and cleared in release.
     */
    private AmmoSpec layerSet;
    /**
     * SpriteRequest entries queued by queueSprite; flushPending drains them and then clears the
     * array.
     */
    private ObjectArray pendingSprites = new ObjectArray(16, 32);
    /**
     * Scratch vector reused by transformPoint so no vector is allocated per call; its contents
     * only mean something inside one transformPoint call.
     */
    private Vector3 scratchMatrix = new Vector3();

    public GameWorldScreen(GameEngine engine) {
        // The renderer is built from the render mode of the engine's stereo display.
        super(engine, new LightingRenderer(engine.getStereoDisplay().getRenderMode()));

        setStateMachine(getStateMachine());
        // The level reader is told about the shape manager only when one exists.
        LevelXmlReader reader = (LevelXmlReader) getLevelReader();
        if (reader != null) {
            reader.setLevelInfo(getStateMachine());
        }
        // Slot 0 gets a freshly created font layout; slots 1 to 5 then share that same layout
        // object, so the number emitter of category 20032 uses this one font until setNumberLabel
        // replaces a slot.
        putSlot(0, getFontFactory().createFont(96, -2, 8.0F));
        TextLayout layout = getSlot(0);
        for (int n = 1; n <= 5; n++) {
            putSlot(n, layout);
        }
        // On reset, each Actor passed to this sink gets its strength back to its maximum.
        addSink(new ItemResetter());
    }

    @Override
    protected void release() {
        // The base release runs first; clearing the layer set afterwards stops later applyPairs
        // and transform calls from touching shape groups.
        super.release();
        if (layerSet != null) {
            // The cast selects the overload that stores the field; the EntityTemplate overload
            // would register a template instead.
            setLayerSet((AmmoSpec) null);
        }
    }

    @Override
    protected void registerFlags(PropertyMap map) {
        super.registerFlags(map);
        setFlags(map, false, true);
    }

    /**
     * Sets all five static tables at once for every screen. The parameter order puts fontNames
     * before effectNames, unlike the field order, so callers must pass the arrays in this order.
     */
    protected static void setTables(String[] paletteNames, String[] textureNames,
                String[] modelNames, String[] fontNames, String[] effectNames) {
        GameWorldScreen.paletteNames = paletteNames;
        GameWorldScreen.textureNames = textureNames;
        GameWorldScreen.modelNames = modelNames;
        GameWorldScreen.fontNames = fontNames;
        GameWorldScreen.effectNames = effectNames;
    }

    public static String[] getPaletteNames() {
        return paletteNames;
    }

    public static String[] getTextureNames() {
        return textureNames;
    }

    public static String[] getModelNames() {
        return modelNames;
    }

    public static String[] getEffectNames() {
        return effectNames;
    }

    public static String[] getFontNames() {
        return fontNames;
    }

    /**
     * Empty hook that initShapes calls; subclasses add their shape name overrides here.
     */
    protected void registerShapes(ShapeRegistry registry) {}

    @Override
    protected void defineNames(Dictionary dict) {
        super.defineNames(dict);
        // Category 1501 is named GAME_WORLD, and its values come from the boss type names;
        // buildLayer later maps a level's subtype through this category.
        dict.define(1501, "GAME_WORLD");
        dict.defineRange(1501, 0, ObjectTypeNames.bossTypeNames);

        dict.defineAll(20009, ObjectTypeNames.objectTypeNames);
        dict.defineRange(20000, 0, ObjectTypeNames.targetTypeNames);
        dict.defineRange(20009, 0, ObjectTypeNames.shapeNames);
        dict.defineRange(20021, 0, ObjectTypeNames.precisionNames);
        dict.defineRange(20022, 0, ObjectTypeNames.momentumNames);
        dict.defineRange(20036, 0, ObjectTypeNames.smokeNames);
        initNames((NameDictionary) dict);
    }

    /**
     * Registers the default component templates. transform calls it only on the first load and
     * after flushPending, because each template's ActorGroup looks up a shape by name in the shape
     * manager, so the shapes must already be loaded.
     */
    protected void registerDefaults() {
        // Two templates of type 20009 at indices 2 and -2 get their priority reset to 0 after
        // registration.
        addSpriteAt(20009, 2, -2147483647, 0, 196608).priority = 0;
        addSpriteAt(20009, -2, -2147483647, 0, 196608).priority = 0;
        addSpriteAt(20010, -2, -2147483647, 0, 196608);
        addSpriteAt(20012, -2, 0, 0, 196608);
        addSpriteAt(20000, 0, 0, 16, 196608);
        addSpriteAt(20000, 1, 0, 16, 196608);
        addSpriteAt(20004, 0, 0, 16, 196608);
        addSpriteAt(20004, 2, 0, 16, 196608);
        addSpriteAt(20003, 0, 0, 16, 196608);
        addSpriteAt(20043, 0, 0, 0, 0);
    }

    /**
     * Finishes a component: names come from the dictionary, with the row as the type and the
     * column as the index. It is then added to the entity table and its actor is registered, so
     * getSpriteDef(type, index) can find it later.
     */
    protected Component attachSprite(Component comp, String shapeName,
                                     ActorGroup actor, Slot slot) {
        NameDictionary names = getNames();
        int row = comp.getRow();
        int column = comp.getColumn();
        comp.setNames(names.nameOf(row), names.qualifiedName(row, column, null));
        comp.shapeName = shapeName;
        comp.setOwner(actor);
        comp.setTag(slot);
        getEntityTable().add(comp);
        register(actor);
        return comp;
    }

    /**
     * Creates the component from its raw fields and hands it to attachSprite.
     */
    public Component addSprite(int type, int index, int id, int x,
                    int y, int flags, String shapeName, ActorGroup actor, Slot slot) {
        return attachSprite(new Component(type, index, id, x, y, flags), shapeName, actor, slot);
    }

    /**
     * With no tag, the shape name is the dictionary's value name for this type and index; a tag
     * replaces it. The ActorGroup wraps the shape of that name from the shape manager, and no slot
     * is attached.
     */
    protected Component addNamedSprite(int type, int index, int x, int y,
                                       int flags, String shapeName, String tag) {
        String name = tag == null ? getNames().valueNameOf(type, index) : tag;
        return addSprite(type, index, 589505315, x, y, flags, shapeName,
                new ActorGroup(type, index, getStateMachine().getShape(name)), null);
    }

    /**
     * Uses the "STANDARD" shape name for the component.
     */
    protected Component addTaggedSprite(int type, int index, int x,
                    int y, int flags, String tag) {
        return addNamedSprite(type, index, x, y, flags, "STANDARD", tag);
    }

    /**
     * Shortest form of the chain addSpriteAt to addTaggedSprite to addNamedSprite, with no tag, so
     * the dictionary supplies the shape name.
     */
    protected Component addSpriteAt(int type, int index, int x, int y, int flags) {
        return addTaggedSprite(type, index, x, y, flags, (String) null);
    }

    /**
     * Registers an "AMMO" component and then sets its size factor to 1.8 and its maximum life to
     * the given value.
     */
    protected Component addAmmoSprite(int type, int index, int id, int x,
                    int y, float maxLife, ActorGroup actor, Slot slot) {
        Component comp = addSprite(type, index, id, x, y | 0x20 | 0x40, 67174400, "AMMO", actor, slot);
        comp.sizeFactor = 1.8F;
        comp.maxLife = maxLife;
        return comp;
    }

    /**
     * Registers a category 20033 template at the material's position among the MATERIALS_BLOCK
     * variants, tagged "MATFRAG_" plus the suffix. For example, addSpriteRef("STONE", "S") looks
     * up the shape MATFRAG_S. A name not in the list yields index -1.
     */
    protected Component addMaterialFragment(String name, String suffix) {
        return addTaggedSprite(20033, findIndex(name), 0, 0, 0, "MATFRAG_" + suffix);
    }

    protected final Component addSpriteByName(String name) {
        return addMaterialFragment(name, name);
    }

    protected final Component addSpriteRef(String name, String suffix) {
        return addMaterialFragment(name, suffix);
    }

    /**
     * Returns the first part of the owner of the category 20033 template at this index, or null
     * when no template is registered there.
     */
    public ShapeDef getDefByIndex(int index) {
        Component comp = getSpriteDef(20033, index);
        return (comp == null) ? null : comp.getOwner().getFirstPart();
    }

    /**
     * Turns a material name into its definition; a name not among the variants gives null without
     * a table lookup.
     */
    public ShapeDef findDef(String name) {
        int index = findIndex(name);
        return (index == -1) ? null : getDefByIndex(index);
    }

    @Override
    public final boolean matchesName(String name) {
        // True only when the name is a known material with a registered definition.
        return findDef(name) != null;
    }

    protected final int findIndex(String name) {
        // Same result as indexOfName: the variant position, or -1.
        int index = indexOfName(name);
        return (index != -1) ? index : -1;
    }

    @Override
    public String formatKey(int categoryId, String value) {
        // The category is ignored; the key is the value sized for the current size class.
        return SpriteNames.sizedName(value, getSizeClass());
    }

    @Override
    protected LevelSet2[] createLevels() {
        return buildLayers();
    }

    /**
     * Builds one level set per row. countLayerGroups gives the row count and getRowCount(row) the
     * cell count. Each (row, column) is mapped to a flat level index by the level table, and that
     * level's XML is read with the header-only flag set. For example, row 1 column 2 becomes
     * grid.toIndex(1, 2), which is passed to buildLayer.
     */
    private AmmoSpec[] buildLayers() {
        int count = countLayerGroups();
        AmmoSpec[] array = new AmmoSpec[count];
        GridIndexer grid = LevelSetContainer.getLevelTable();
        for (int row = 0; row < count; row++) {
            int cols = getRowCount(row);
            BaseVehicle[] vehicles = new BaseVehicle[cols];
            for (int col = 0; col < cols; col++) {
                int index = grid.toIndex(row, col);
                vehicles[col] = buildLayer(index, (FpLevelXml) findLevel(index, true));
            }
            array[row] = createLayer(row, vehicles);
        }
        return array;
    }

    /**
     * Builds one cell layer. Without XML it uses subtype 0 and null scores, pairs and images.
     * Otherwise the subtype name is looked up in category 1501, the score grades become ints, and
     * the pair set and shape store image names are taken from the XML.
     */
    protected BaseVehicle buildLayer(int item, FpLevelXml xmlNode) {
        int index = 0;
        int[] scores = null;
        PairSet pairs = null;
        ObjectArray images = null;
        GridIndexer grid = LevelSetContainer.getLevelTable();
        // Row and column come back from the flat index through the same level table that produced
        // it.
        int row = grid.rowOf(item);
        int column = grid.columnOf(item);
        // one-based "row.column" label
        String id = (row + 1) + "." + (column + 1);
        if (xmlNode != null) {
            String subType = xmlNode.getGameWorldSubType();
            // A level with no subtype falls back to 0.
            index = (subType == null) ? 0 : getNames().idOf(1501, subType);
            String[] grades = xmlNode.getScoreGrades();
            scores = (grades == null) ? null : xmlNode.toIntArray(grades);
            pairs = xmlNode.getTypes();
            images = xmlNode.getShapeStoreImageFileNames();
        }
        // The label format gets the one-based text, so row 0 column 2 is labelled "1.3".
        BaseVehicle layer = createCellLayer(item, new TextFormat(id), index, scores, pairs, images);
        // The XML attributes are copied into the layer's properties only after the layer exists,
        // because createCellLayer builds the property map.
        if (xmlNode != null) {
            layer.getProperties().mergeFrom(xmlNode.getAttributes());
        }
        return layer;
    }

    /**
     * Runs on every prepare. The base work comes first, then the initResources hook. Shapes are
     * prepared only while the shape manager is still empty. Each shape group's state is updated
     * with the host definition's keys only once a controller has set the layer set.
     */
    @Override
    public void applyPairs(ResourceBank bank, PairSet set) {
        super.applyPairs(bank, set);
        // The hook runs before prepareShapes, so resources it registers exist when the shapes are
        // prepared.
        initResources(bank, set);
        ShapeManager shapes = getStateMachine();
        if (shapes.getCount() == 0) {
            prepareShapes(bank, shapes);
        }
        if (layerSet != null) {
            int count = shapes.getCount();
            String[] names = getHost().getDefinition().getKeys();
            for (int index = 0; index < count; index++) {
                shapes.getGroupAt(index).updateState(bank, names);
            }
        }
    }

    /**
     * On the first load, while the shape manager is empty, the queued sprites become shape groups
     * and then the default templates are registered against them. Once a layer set is attached,
     * each group applies its state from the bank.
     */
    @Override
    public void transform(ResourceBank bank) {
        super.transform(bank);
        ShapeManager shapes = getStateMachine();
        if (shapes.getCount() == 0) {
            // Must come before registerDefaults: addNamedSprite resolves shapes by name, and those
            // shapes exist only after the queue is flushed.
            flushPending(bank);
            registerDefaults();
        }
        if (layerSet != null) {
            int count = shapes.getCount();
            for (int index = 0; index < count; index++) {
                shapes.getGroupAt(index).applyState(bank);
            }
        }
    }

    /**
     * Stores the set only when it differs by identity; no other work is done.
     */
    public void setLayerSet(AmmoSpec layers) {
        if (layerSet != layers) {
            layerSet = layers;
        }
    }

    /**
     * Frame of the host building; drawSprite takes its offsets and transformPoint its transform
     * from here.
     */
    public final Frame getViewFrame() {
        return getHost().getInfo();
    }

    public final AbstractBuilding getHost() {
        return getBase();
    }

    /** The size of one world unit: the radius of the level's building. */
    public final float getUnitSize() {
        return getHost().getViewport();
    }

    protected final boolean usesOutline() {
        return false;
    }

    /**
     * Looks up the template by type (row) and index (column); the result is null when nothing is
     * registered, and getDefByIndex checks for that.
     */
    protected final Component getSpriteDef(int type, int index) {
        return (Component) getEntityTable().find(type, index);
    }

    /**
     * Default preparation only applies the shape name overrides; applyPairs calls it on the first
     * load only.
     */
    protected void prepareShapes(ResourceBank bank, ShapeManager shapes) {
        initShapes(shapes);
    }

    /**
     * Asks the bank for the resource now and keeps the returned id with the request's settings;
     * flushPending later takes the loaded frames by that id.
     */
    public final void queueSprite(ResourceBank bank, String name, String[] variants,
                                  float factor, int flags, int layer) {
        int response = bank.requestResourceDefault(name, 14, 1);
        SpriteRequest value = new SpriteRequest(response, name, variants, factor, flags, layer);
        pendingSprites.add(value);
    }

    public final void queueSpriteSimple(ResourceBank bank, String name,
                                        float factor, int flags, int layer) {
        queueSprite(bank, name, null, factor, flags, layer);
    }

    /**
     * Turns loaded frames into shape groups. A factor other than 1 rescales the frames first. The
     * path is split into parent directory and file name, and the file name names the group.
     */
    private final void addTexture(FrameSet frames, String path, String[] names,
                    float factor, int flags, int layer) {
        if (factor != 1.0F) {
            ScaleTransform transform = new ScaleTransform();
            transform.setScale(factor);
            frames.applyTransform(transform);
        }
        String parent = PathUtil.parentDir(path);
        String name = PathUtil.fileName(path);
        ShapeManager shapes = getStateMachine();
        String label;
        // The label depends on the flags: bit 1 unset gives null, bits 1 and 8 give an empty
        // label, and bit 1 alone gives the frames' own label. For example, flags 9 give "" and
        // flags 1 give frames.getLabel().
        if ((flags & 1) != 0) {
            if ((flags & 8) != 0) {
                label = "";
            } else {
                label = frames.getLabel();
            }
        } else {
            label = null;
        }
        // Without variant names the shapes are loaded once with a null variant; otherwise they are
        // loaded once per variant, all under the same file name.
        if (names == null) {
            shapes.loadShapes(name, frames, layer, label, null);
        } else {
            for (int n = 0; n < names.length; n++) {
                shapes.loadShapes(name, frames, layer, label, names[n]);
            }
        }
        ShapeGroup entry = shapes.findGroup(name);
        // The request's flags are added to the group, and the parent directory becomes its prefix
        // only if no prefix is set yet, so the first request for a group decides the prefix.
        entry.addFlags(flags);
        if (entry.getPrefix() == null) {
            entry.setPrefix(parent, this);
        }
    }

    /**
     * Turns every queued request into shape groups. An entry whose frames are not in the bank is
     * skipped, yet the whole queue is cleared, so such a request is not tried again.
     */
    protected void flushPending(ResourceBank bank) {
        int size = pendingSprites.getCount();
        if (size > 0) {
            for (int n = 0; n < size; n++) {
                SpriteRequest entry = (SpriteRequest) pendingSprites.get(n);
                FrameSet frames = (FrameSet) bank.takeValue(entry.id);
                if (frames != null) {
                    addTexture(frames, entry.name, entry.variants, entry.scale, entry.flags, entry.layer);
                }
            }
            pendingSprites.clear();
        }
    }

    @Override
    protected Object createObject(int cat, int id, Object src) {
        Object result;
        switch (cat) {
            // World controller. Id 4 builds a fresh cell layer at column 0 of the request's group,
            // with no label, scores, pairs or images, and adds an extra flag. Id -2 uses the
            // request's default level. Any other id uses the requested level with its name and
            // properties. Every branch attaches the controller, which also sets the layer set.
            case 1501: {
                WorldRequest request = new WorldRequest((LevelSetContainer) src);
                AbstractBuilding controller;
                if (id == 4) {
                    controller = createController(createCellLayer(
                            LevelSetContainer.getLevelTable().toIndex(request.getGroup(), 0),
                            null, id, null, null, null), null, null);
                    result = controller;
                    controller.addFlags(33554432);
                } else if (id == -2) {
                    controller = createController((BaseVehicle) request.getDefaultLevel(), null, null);
                    result = controller;
                } else {
                    BaseVehicle level = (BaseVehicle) request.getLevel();
                    controller = createController(level, request.getName(level, 1), request.getProperties());
                    result = controller;
                }
                attachController(controller);
                break;
            }
            // The source must be a building; the action gets its track and the width of its info
            // frame.
            case 1502: {
                AbstractBuilding controller = (AbstractBuilding) src;
                result = new CarouselAction(this, cat, id, (Track) controller.getTrack(),
                        controller.getInfo().getWidth());
                break;
            }
            case 20000: {
                // The shadow follows the building's track. Id 1 picks the first of the two base
                // colours and every other id the second; both pass through ColorUtil.withChannel
                // with channel 0 and value 64.
                ShadowEntity shadow = new ShadowEntity(this, cat, id, getBase().getTrack());
                shadow.setColorAt(0, ColorUtil.withChannel((id == 1) ?
                        0xFF0000FF : 0xFFFF0000, 0, 64));
                result = shadow;
                break;
            }
            case 20002:
                result = new DragScroller(this, cat, id);
                break;
            case 20005: {
                ParticleSystemActor psa = new ParticleSystemActor(this, cat, id);
                result = psa;
                // The particle system takes its types from category 20036.
                psa.setTypeIds(20036, 0, -1);
                break;
            }
            case 20006:
            case 20010:
            case 20011:
            case 20100:
            // These categories share one plain sprite over the resolved view; only 20010 gets the
            // extra flag.
            case 20101: {
                DisplayParams params = (DisplayParams) src;
                SceneNode source = resolveViewAt(cat, id, params);
                PlainSprite sprite = new PlainSprite(this, cat, id, params, source);
                result = sprite;
                if (cat == 20010) {
                    sprite.addFlags(1048576);
                }
                break;
            }
            case 20008: {
                DisplayParams params = (DisplayParams) src;
                // The shape comes from the registered template. The path length is taken from
                // params.extra when it holds an Integer, and is 0 otherwise.
                params.setShape(getSpriteDef(cat, id).getOwner().getFirstPart());
                int length = (params != null && (params.extra instanceof Integer)) ?
                                ((Integer) params.extra).intValue() : 0;
                PathNode node = new PathNode(this, cat, id, length, params, resolveViewAt(cat, id, params));
                result = node;
                node.setThreshold(2.0F);
                break;
            }
            case 20009: {
                DisplayParams params = (DisplayParams) src;
                // A parent whose type name is "Box" gets the simple one-batch item; every other
                // parent type gets the composite, polygon-based item.
                result = params.getParent().getTypeName().equals("Box") ?
                        buildSimpleItem(cat, id, params) : buildCompositeItem(cat, id, params);
                break;
            }
            case 20012: {
                DisplayParams params = (DisplayParams) src;
                int baseFlags = params.flags;
                // Here the parent shape is set as the params' own shape, and its frame is chosen
                // by the params' bounds.
                params.setShape(params.getParent());
                params.setFrame(params.getParent().getFrame().findFrame(params.bounds, false));
                // Flag 0x80 is added only when there is no override frame and a blend is set; for
                // example, base flags 1 become 0x81.
                int flags = params.overrideFrame == null && params.getBlend() != null ?
                                    baseFlags | 0x80 : baseFlags;
                StyledSprite sprite = createStyledSprite(params.getParent(), params.getFrame(), flags);
                // A parent shape with flag 2048 gives a fixed link; any other gives a linked
                // entity.
                result = params.getParent().hasFlag(2048) ?
                        new FixedLink(this, id, params, sprite) : new LinkedEntity(this, id, params, sprite);
                break;
            }
            case 20013: {
                DisplayParams params = (DisplayParams) src;
                params.setShape(getSpriteDef(cat, id).getOwner().getFirstPart());
                params.setFrame(params.getParent().getFrame().findFrame(params.bounds, false));
                ShapeManager shapes = getStateMachine();
                ShapeDef shape = params.getParent();
                // Companion shapes are found by suffix on the shape name; for a shape "ARM" these
                // are "ARM_L", "ARM_R" and "ARM_DECOR_FRONT".
                ShapeDef leftShape = shapes.getShape(shape.getShapeName() + "_L");
                ShapeDef rightShape = shapes.getShape(shape.getShapeName() + "_R");
                ShapeDef decorShape = shapes.getShape(shape.getShapeName() + "_DECOR_FRONT");
                ColoredElement body = createColored(params.getParent(), params.getFrame());
                StyledSprite leftSprite = createSpriteFor(leftShape);
                StyledSprite rightSprite = createSpriteFor(rightShape);
                StyledSprite decorSprite = createSpriteFor(decorShape);
                if (id == 0 && usesOutline()) {
                    body.setColorAt(0, 0xFFFF0000);
                }
                result = new ChainArm(this, cat, id, params, body, leftSprite, rightSprite, decorSprite);
                break;
            }
            case 20014: {
                DisplayParams params = (DisplayParams) src;
                params.setShape(getSpriteDef(cat, id).getOwner().getFirstPart());
                params.setFrame(params.getParent().getFrame().findFrame(params.bounds, false));
                ColoredElement body = createColored(params.getParent(), params.getFrame());
                if (id == 0 && usesOutline()) {
                    body.setColorAt(0, 0xFFFF0000);
                }
                result = new RotatingBody(this, cat, id, params, body);
                break;
            }
            case 20015: {
                DisplayParams params = (DisplayParams) src;
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // The upper sprite uses the shape whose name is this one plus "_FOREGROUND".
                ShapeDef foreground = getStateMachine().getShape(shape.getShapeName() + "_FOREGROUND");
                StyledSprite lowerSprite = createColored(shape, shape.getFrame());
                StyledSprite upperSprite = createColored(foreground, foreground.getFrame());
                GuidedLauncher launcher = new GuidedLauncher(this, params, lowerSprite, upperSprite);
                result = launcher;
                // The lower sprite is refreshed before its bounds are read, so the target height
                // is measured on current bounds; a height of 100 puts the target at 90.
                lowerSprite.refresh();
                launcher.setTarget(0.0F, lowerSprite.getBoundsInfo().getHeight() * 0.9F);
                break;
            }
            case 20016: {
                DisplayParams params = (DisplayParams) src;
                result = new Grapple(this, params);
                break;
            }
            case 20018: {
                DisplayParams params = (DisplayParams) src;
                result = new Trigger(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20019: {
                DisplayParams params = (DisplayParams) src;
                result = new Flipper(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20020: {
                DisplayParams params = (DisplayParams) src;
                result = new SpreadThrow(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20021: {
                DisplayParams params = (DisplayParams) src;
                result = new Booster(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20022: {
                DisplayParams params = (DisplayParams) src;
                SceneNode source = resolveViewAt(cat, id, params);
                // Only id 2 recolours its view, and only when that view is a ColoredElement.
                if (id == 2 && (source instanceof ColoredElement)) {
                    ((ColoredElement) source).setColorAt(0, 0xFFFF0000);
                }
                result = new Spinner(this, cat, id, params, source);
                break;
            }
            case 20023: {
                DisplayParams params = (DisplayParams) src;
                result = new Ball(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20024: {
                DisplayParams params = (DisplayParams) src;
                result = new Launcher2(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20025: {
                DisplayParams params = (DisplayParams) src;
                result = new HomingMissile(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20026: {
                DisplayParams params = (DisplayParams) src;
                result = new Sensor(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20027: {
                DisplayParams params = (DisplayParams) src;
                result = new Thruster(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20028: {
                DisplayParams params = (DisplayParams) src;
                result = new MeasuredSprite(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20029: {
                DisplayParams params = (DisplayParams) src;
                result = new Bouncer(this, cat, id, params, resolveViewAt(cat, id, params));
                break;
            }
            case 20031: {
                DisplayParams params = (DisplayParams) src;
                SceneNode source = resolveViewAt(cat, id, params);
                // The reward gets the purchase manager from getRuleSet.
                result = new CurrencyReward(this, cat, id, params, getRuleSet(), source);
                break;
            }
            case 20032: {
                // The number emitter draws the ten digits with the layouts from slots 1 to 5,
                // which the constructor fills.
                TextLayout[] layouts = {getSlot(1), getSlot(2), getSlot(3), getSlot(4), getSlot(5)};
                result = new TextEmitter(this, cat, id, layouts, StringUtil.toCharArray("0123456789"), 2000);
                break;
            }
            case 20033: {
                // Material emitter. The block definition is the one at the index of the first
                // MATERIALS_BLOCK variant. The emitter scale is 0.75 times the host scale times
                // the ratio of this material's primary transform to the block's. For example, host
                // scale 2 and transforms 1.5 and 1 give 0.75 * 2 * 1.5 / 1 = 2.25.
                int blockIndex = indexOfName(getStateMachine().getVariant("MATERIALS_BLOCK", 0));
                ShapeDef shape = getDefByIndex(id);
                ShapeDef blockShape = getDefByIndex(blockIndex);
                ImageFragment primary = shape.getImageFragment();
                ImageFragment secondary = blockShape.getImageFragment();
                AbstractBuilding host = getHost();
                RotatingEmitter emitter = new RotatingEmitter(this, cat, id,
                        createImage(shape),
                        primary.splitFrames(),
                        ((Track) host.getTrack()).getMaxValue(),
                        0.75F * host.getScale() * primary.getPrimary().transform
                            / secondary.getPrimary().transform);
                result = emitter;
                emitter.setRate(24);
                break;
            }
            case 20034: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // The orbit radius is half the frame width, so a frame 64 wide gives 32.
                result = new OrbitEmitter(this, cat, id, createImage(shape), shape.getImageFragment(),
                        shape.getFrame().getFrameSize().width() / 2.0F);
                break;
            }
            case 20035: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // The smoke image comes from the category 20036 template at index -2, which must
                // be registered. The spray range comes from the host's damage computed with 1.5
                // and 1.0.
                ShapeDef smoke = getSpriteDef(20036, -2).getOwner().getFirstPart();
                AbstractBuilding host = getHost();
                result = new SprayEmitter(this, cat, id, createImage(shape),
                        shape.getImageFragment(),
                        shape.getImageFragment(),
                        smoke.getImageFragment(),
                        shape.getFrame().getFrameSize().width() / 2.0F,
                        host.computeRange(host.computeDamage(1.5F, 1.0F)));
                break;
            }
            case 20036: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // One image fragment, -1 for both limits, and a radius of half the frame width;
                // the rate is 24, as for the material and rainbow emitters.
                DampedEmitter damped = new DampedEmitter(this, cat, id, createImage(shape),
                        new ImageFragment[]{shape.getImageFragment()},
                        -1, -1, shape.getFrame().getFrameSize().width() / 2.0F);
                result = damped;
                damped.setRate(24);
                break;
            }
            case 20037: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // The spiral uses frame 1 of the shape's image fragment.
                result = new SpiralEmitter(this, cat, id, createImage(shape),
                        new ImageFragment[]{shape.getImageFragment().getFrame(1)},
                        -1.0F, -1.0F);
                break;
            }
            case 20038: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                // Needs the templates (20037, 0) and (20040, 0). It uses frame 0 of its own
                // fragment and frame 1 of both the spiral and the cloud fragments.
                ShapeDef spiral = getSpriteDef(20037, 0).getOwner().getFirstPart();
                ShapeDef cloud = getSpriteDef(20040, 0).getOwner().getFirstPart();
                result = new PairedDrawable(this, cat, id, createImage(shape),
                        shape.getImageFragment().getFrame(0),
                        spiral.getImageFragment().getFrame(1),
                        cloud.getImageFragment().getFrame(1),
                        shape.getFrame().getFrameSize().width() / 2.0F);
                break;
            }
            case 20039: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                ShapeDef spiral = getSpriteDef(20037, 0).getOwner().getFirstPart();
                RainbowEmitter rainbow = new RainbowEmitter(this, cat, id, createImage(shape),
                        shape.getImageFragment().getFrame(0),
                        spiral.getImageFragment().getFrame(1),
                        shape.getFrame().getFrameSize().width() / 2.0F);
                result = rainbow;
                rainbow.setRate(24);
                break;
            }
            case 20040: {
                // Both particle types use half their frame width times the template's scale; for
                // example, width 80 and scale 0.5 give 20. The ring uses the shape named
                // "CLOUD_CIRCLE".
                ShapeManager shapes = getStateMachine();
                Component ref = getSpriteDef(cat, id);
                ShapeDef shape = ref.getOwner().getFirstPart();
                ShapeDef circle = shapes.getShape("CLOUD_CIRCLE");
                ImageFragment shapeFragment = shape.getImageFragment().getFrame(1);
                ImageFragment circleFragment = circle.getImageFragment();
                float scale = ref.scale;
                SpriteParticleType spin = new SpriteParticleType(
                        shape.getFrame().getFrameSize().width() / 2.0F * scale, 1, shapeFragment);
                SpriteParticleType ring = new SpriteParticleType(
                        circle.getFrame().getFrameSize().width() / 2.0F * scale, 1, circleFragment);
                result = new CloudEmitter(this, cat, id, spin, ring, createImage(shape));
                break;
            }
            case 20041: {
                ShapeDef shape = getSpriteDef(cat, id).getOwner().getFirstPart();
                result = new FrameShapeNode(this, cat, id, createImage(shape), shape.getImageFragment(),
                        shape.getFrame().getFrameSize().width() / 2.0F);
                break;
            }
            case 20042: {
                Component ref = getSpriteDef(cat, id);
                ShapeDef shape = ref.getOwner().getFirstPart();
                ImageFragment fragment = shape.getImageFragment();
                float scale = ref.scale;
                // The trail particle size is the template scale times half the frame width. The
                // colour range then runs from that size down to a tenth of it; for example, size
                // 30 gives 30 and 3.
                SpriteParticleType main = new SpriteParticleType(
                        scale * (shape.getFrame().getFrameSize().width() / 2.0F), 1, fragment);
                TrailRenderer trail = new TrailRenderer(this, cat, id,
                        new SpriteParticleType[]{main}, createImage(shape));
                result = trail;
                float size = main.getSize();
                trail.setColorRange(size, 0.1F * size);
                break;
            }
            case 20044:
                // Bare charge unit with no params; resolveView creates one through createInstance
                // to carry crack overlays.
                result = new ChargeUnit(this, cat, id);
                break;
            default:
                // Categories not listed here fall back to the base factory.
                result = super.createObject(cat, id, src);
                break;
        }
        return result;
    }

    @Override
    protected int countSlots(SceneNode root) {
        root.reset();
        return getMaxLevel();
    }

    protected final int getMaxLevel() {
        return 5;
    }

    /**
     * Single-batch item: the frame that matches the bounds is stored in the params, then one batch
     * at sort order 2 draws the frame's rectangle, with no polygon shapes, into that rectangle
     * mapped through the view transform.
     */
    private LaserWeapon buildSimpleItem(int type, int id, DisplayParams params) {
        ShapeDef shape = params.getParent();
        ShapeFrame frame = shape.getFrame().findFrame(params.bounds, false);
        params.setFrame(frame);
        LaserWeapon result = new LaserWeapon(this, type, id, params);
        SpriteBatch layer = createSpriteBatch(0);
        layer.setImage(createImage(shape));
        layer.setSortOrder(2);
        Rectangle oldRect = frame.getRectangle();
        drawPolygonShapes(null, layer, oldRect, transformPoint(oldRect, Vector3.ZERO, null), 0.0F);
        result.addSpriteBatch(layer);
        return result;
    }

    /**
     * Polygon-based item. The hulls of the frame chosen by the bounds are filtered into polygons.
     * The sort order is Polygon2D.totalCount of those polygons minus twice their number; for
     * example, a total of 14 over 3 polygons gives 8.
     */
    private LaserWeapon buildCompositeItem(int type, int id, DisplayParams params) {
        ShapeDef shape = params.getParent();
        ShapeFrame frame = shape.getFrame().findFrame(params.bounds, false);
        params.setFrame(frame);
        Polygon2D[] polys = Polygon2D.filterPolygons(frame.getHulls());
        LaserWeapon result = new LaserWeapon(this, type, id, params);
        int adjust = Polygon2D.totalCount(polys) - polys.length * 2;
        ImageData image = createImage(shape);
        SpriteBatch layer;
        // Without shape flag 8 the image is tiled in a pose 8 batch and the frame root is added as
        // the item's frame; with it, a plain pose 0 batch is used.
        if (!shape.hasFlag(8)) {
            layer = createSpriteBatch(8);
            layer.setTiledImage(image);
            result.addFrame(new Rectangle(frame.getRoot()));
        } else {
            layer = createSpriteBatch(0);
            layer.setImage(image);
        }
        layer.setSortOrder(adjust);
        Rectangle oldRect = frame.getRectangle();
        Rectangle newRect = result.getFrameRect();
        // The target is the item's own frame rectangle when it has one, else the frame rectangle
        // mapped through the view transform.
        drawPolygonShapes(null, layer, oldRect,
                newRect == null ? transformPoint(oldRect, Vector3.ZERO, new Rectangle()) : newRect, 0.0F);
        result.addSpriteBatch(layer);
        return result;
    }

    /**
     * Uses the view frame's offsets as the strip height and inset for drawSpriteScaled.
     */
    public void drawSprite(Shape source, Polygon2D root, SpriteBatch layer,
                           Rectangle oldRect, Rectangle newRect, boolean draw) {
        Frame viewport = getViewFrame();
        drawSpriteScaled(source, root, layer, oldRect, newRect, viewport.getOffsetX(), viewport.getOffsetY(), draw);
    }

    /**
     * Fills the batch from scratch. The texture cell width is dx divided by the grid's inverse
     * aspect ratio. With draw set it emits one quad spanning oldRect's width and dx high, starting
     * dy below maxY. Otherwise it strokes the polygon's transformed outline. For example, dx 10
     * and inverse aspect 2 give width 5, so a rect 20 wide runs u from 0 to 4.
     */
    public void drawSpriteScaled(Shape source, Polygon2D root, SpriteBatch layer,
                                 Rectangle oldRect, Rectangle newRect, float dx, float dy, boolean draw) {
        TileGrid grid = source.getShapeData().getGrid();
        float width = dx / grid.getInverseAspectRatio();
        layer.reset();
        if (draw) {
            layer.drawQuad(oldRect.minX, oldRect.maxY - dy, oldRect.maxX, oldRect.maxY - dy + dx,
                    0.0F, grid.cellBottom(0), oldRect.width() / width, grid.cellY(0));
        } else {
            PathJoint.strokeJoined(layer, root.getTransformedPoints(), root.getNormals(), dx, dx - dy, width);
        }
    }

    /**
     * Maps the rectangle's min and max corners, offset by pos, through the view transform as
     * homogeneous points with z = 1. A result is created when none is given.
     */
    public Rectangle transformPoint(Rectangle rect, Vector3 pos, Rectangle result) {
        if (result == null) {
            result = new Rectangle();
        }
        Transform mat = getViewFrame().getTransform();
        scratchMatrix.set(pos.x + rect.minX, pos.y + rect.minY, 1.0F);
        mat.transform(scratchMatrix, 1);
        result.minX = scratchMatrix.x;
        result.minY = scratchMatrix.y;
        scratchMatrix.set(pos.x + rect.maxX, pos.y + rect.maxY, 1.0F);
        mat.transform(scratchMatrix, 1);
        result.maxX = scratchMatrix.x;
        result.maxY = scratchMatrix.y;
        // shift the result so that it does not reach into negative coordinates
        float shiftX;
        if (result.minX >= 0.0F) {
            shiftX = 0.0F;
        } else {
            // Only negative coordinates produce a shift, rounded up to whole units: minX -2.3
            // gives a shift of 3 and a new minX of 0.7.
            shiftX = (float) Math.ceil(-result.minX);
        }
        float shiftY;
        // The vertical test uses maxY, not minY: maxY -0.5 shifts the result up by 1.
        if (result.maxY >= 0.0F) {
            shiftY = 0.0F;
        } else {
            shiftY = (float) Math.ceil(-result.maxY);
        }
        if ((shiftX > 0.0F) || (shiftY > 0.0F)) {
            result.translate(shiftX, shiftY, 0.0F);
        }
        return result;
    }

    /**
     * Interpolates the shapes from their own bounding box into the box's rectangle, then draws
     * them mapped into rect and resets the batch depth to 0. It returns the interpolated shapes,
     * or null when no shapes were given or the interpolation returned null; in that case the
     * original shapes are drawn.
     */
    protected static GeometricShape2D[] drawPolygon(SpriteBatch layer,
                    GeometricShape2D[] shapes, Rectangle rect, Box3 oldBox, float adjust) {
        Rectangle newRect = Rectangle.fromBounds(oldBox);
        GeometricShape2D[] result = null;
        if (shapes != null) {
            result = ShapeMath.interpolateShapes(shapes, Rectangle.boundingOf(shapes), null, newRect);
            Rectangle.release();
            if (result != null) {
                shapes = result;
            }
        }
        drawPolygonShapes(shapes, layer, newRect, rect, adjust);
        layer.setDepth(0);
        Rectangle.release();
        return result;
    }

    /**
     * Resolves the view for a template part. The part's shape fills the params only when they have
     * no shape yet. A frame is chosen by the bounds and scaled by the template's scale when that
     * is not 1. A frame with a "cracks" property is wrapped in a charge unit that carries the
     * crack image.
     */
    protected SceneNode resolveView(Component ref, int part, DisplayParams params) {
        ActorGroup actor = ref.getOwner();
        if (params.getParent() == null) {
            params.setShape(actor.getPart(part));
        }
        ShapeDef declRoot = params.getParent();
        ShapeFrame frame = declRoot.getFrame();
        Rectangle oldRect = params.bounds;
        // When the shape lacks flag 32768, expanded bounds are rescaled by the ratio of the frame
        // rectangle to the image size, on a copy so the caller's bounds stay unchanged. For
        // example, a 200x100 frame over a 100x100 image scales x by 2 and y by 1.
        if (!declRoot.hasFlag(32768) && oldRect.isExpanded()) {
            Rectangle frameRect = frame.getRectangle();
            Rectangle imageRect = frame.getFrameSize();
            if (!frameRect.equalsBounds(imageRect)) {
                float x = frameRect.width() / imageRect.width();
                float y = frameRect.height() / imageRect.height();
                oldRect = new Rectangle(oldRect);
                oldRect.scale(x, y);
            }
        }
        params.setFrame(frame.findFrame(oldRect, false));
        if (ref.scale != 1.0F) {
            params.setFrame(params.getFrame().scaled(ref.scale));
        }
        String damage = params.getFrame().getProperty("cracks");
        // Flag 256 marks the sprite as cracked before it is wrapped.
        int flags = (damage != null) ? 256 : 0;
        StyledSprite base = createStyledSprite(params.getParent(), params.getFrame(), flags);
        SceneNode result;
        if (damage != null) {
            ChargeUnit charge = (ChargeUnit) createInstance(20044);
            result = charge;
            charge.setSource(base, createCracks(damage));
        } else {
            result = base;
        }
        return result;
    }

    /**
     * Uses part 0 of the template's actor.
     */
    protected final SceneNode resolveViewDefault(Component ref, DisplayParams params) {
        return resolveView(ref, 0, params);
    }

    /**
     * Looks up the template by category and id; a missing template makes resolveView fail on its
     * owner.
     */
    protected SceneNode resolveViewAt(int categoryId, int id, DisplayParams param) {
        return resolveViewDefault(getSpriteDef(categoryId, id), param);
    }

    /**
     * Number of cells in a row; buildLayers asks once per row.
     */
    protected abstract int getRowCount(int row);

    /**
     * Builds the building for a level; createObject passes a null name and null properties for ids
     * 4 and -2.
     */
    protected abstract AbstractBuilding createController(BaseVehicle layer, String name, PropertyMap map);

    /**
     * Builds one cell layer. buildLayer passes null scores, pairs and images when a level has no
     * XML, and createObject passes null for the format as well.
     */
    protected abstract BaseVehicle createCellLayer(int id, ValueFormat format, int level, int[] scores, PairSet set, ObjectArray names);

    /**
     * Combines the cell layers of one row into that row's level set.
     */
    protected abstract AmmoSpec createLayer(int row, BaseVehicle[] layers);

    /**
     * Builds the view frame for a layer; createFrame passes straight through.
     */
    protected abstract Frame createViewport(BaseVehicle layer);

    /**
     * Number of rows in the level grid; buildLayers sizes its result array from it.
     */
    protected abstract int countLayerGroups();

    // - - - - - Hooks for the game's screen - - - - -

    /** Adds the game's own names; defineNames calls it after the defaults. */
    protected void initNames(NameDictionary dict) {}

    /** Registers the game's material templates; runs once from onInit. */
    protected void initTemplates() {}

    /** Adds the game's shape name overrides to the registry. */
    protected void initShapes(ShapeRegistry map) {
        // The default only forwards to registerShapes; prepareShapes reaches this on the first
        // load.
        registerShapes(map);
    }

    /** Registers resource defaults on every prepare, before the shapes are prepared. */
    public void initResources(ResourceBank bank, PairSet set) {}

    @Override
    protected void onInit() {
        // The templates are registered after the base initialisation has run.
        super.onInit();
        initTemplates();
    }

    // - - - - - Names the game, the building and the panels use - - - - -

    /** Registers a material template. */
    protected final void setLayerSet(EntityTemplate template) {
        // Overload of the AmmoSpec setter with a different effect: it registers a template instead
        // of storing the layer set, so a null argument needs a cast to pick the right one.
        addTemplate(template);
    }

    protected final void setSize(int width, int height) {
        setDimensions(width, height);
    }

    protected final void setSink(AbstractSink sink) {
        addSink(sink);
    }

    public final ShapeManager getShapeManager() {
        return getStateMachine();
    }

    protected final ElementFactory getLevelReader() {
        return getLevelLoader();
    }

    public final FontManager getFontFactory() {
        return getRenderCache();
    }

    public final FontManager getFontManager() {
        return getRenderCache();
    }

    /** Number fonts live in layout slots 1 to 5. */
    protected final void setNumberLabel(int slot, TextLayout layout) {
        putSlot(slot, layout);
    }

    public final NameDictionary getNames() {
        return getEventTable();
    }

    public final NameDictionary getDictionary() {
        return getEventTable();
    }

    public final NameDictionary getNameRegistry() {
        return getEventTable();
    }

    /** Components by type (row) and index (column). */
    public final CellRegistry getEntityTable() {
        return getPool();
    }

    public final CellRegistry getCellRegistry() {
        return getPool();
    }

    /**
     * Returns the id that registerRule gives the actor's rule.
     */
    protected final int register(ActorGroup actor) {
        return registerRule(actor);
    }

    /** Index of a material name among the MATERIALS_BLOCK variants, -1 when absent. */
    protected final int indexOfName(String name) {
        String[] names = getStateMachine().getVariants("MATERIALS_BLOCK");
        return (names == null) ? -1 : StringUtil.indexOf(names, name);
    }

    /** Number of material definitions in category 20033. */
    public final int getShapeDefCount() {
        String[] names = getStateMachine().getVariants("MATERIALS_BLOCK");
        return (names == null) ? 0 : names.length;
    }

    public final int getSpriteIndex(String name) {
        return findIndex(name);
    }

    /** The screen's scale in whole steps; sizedName picks larger art for larger values. */
    protected int getSizeClass() {
        // The cast truncates toward zero, so a scale of 1.5 gives size class 1.
        return (int) getScale();
    }

    public final Component getSprite(int type, int index) {
        return getSpriteDef(type, index);
    }

    /** The template name of a sprite, or the given default. */
    public final String getSprite(ShapeDef sprite, String defaultName) {
        return nameOrDefault(sprite, defaultName);
    }

    public final String resolveMaterial(ShapeDef sprite, String defaultName) {
        return nameOrDefault(sprite, defaultName);
    }

    /** The building being played. */
    protected final AbstractBuilding getBase() {
        // The hero is cast to a building; a hero of any other type makes this throw.
        return (AbstractBuilding) getHero();
    }

    /**
     * Attaches the controller as an actor, gives its definition the shape manager as its stores,
     * and then adopts the definition's spec as the layer set, in that order.
     */
    protected final void attachController(AbstractBuilding controller) {
        attachActor(controller);
        controller.getDefinition().setStores(getStateMachine());
        // The controller's level set is the one whose shape images applyPairs and transform load.
        setLayerSet((AmmoSpec) controller.getDefinition().getSpec());
    }

    protected final PurchaseManager getRuleSet() {
        return getFactory();
    }

    public final Frame createFrame(BaseVehicle layer) {
        return createViewport(layer);
    }

    public final SceneNode createItem(int type, int subType, DisplayParams params) {
        return createEntity(type, subType, params);
    }

    public final SceneNode buildItem(int type, int subType, DisplayParams params) {
        return createEntity(type, subType, params);
    }

    public final Object buildItem(int type, int subType, Object init) {
        return createWith(type, subType, init);
    }

    public final SceneNode createNode(int type, int subType, DisplayParams params, int pose) {
        return createEntity(type, subType, params, pose);
    }

    public final SceneNode findNode(int type, int subType) {
        return createEntity(type, subType);
    }

    /**
     * The registry of the part shape definitions.
     */
    public final ShapeManager getPartDefs() {
        return getStateMachine();
    }

    public final ObjectArray findParts(PairSet types) {
        return createEntities(types);
    }

    public final SceneNode getEntity(int type) {
        return createEntity(type);
    }

    protected final SceneNode createInstance(int type) {
        return createEntity(type);
    }

    public final SceneNode getLayer(int type) {
        return createEntity(type);
    }

    public final SceneNode createAmmo(int type, int level) {
        return createActor(type, level);
    }

    /** Builds an object of the given kind for a building, e.g. 1502 for its front track list. */
    public final Object createAttachment(int kind, AbstractBuilding building) {
        return create(kind, building);
    }

    /** The crack overlay image named by a frame's "cracks" property. */
    protected final ImageData createCracks(String name) {
        // Loads the image by name through the same getImage lookup as loadImage.
        return getImage(name);
    }

    protected final ImageData createImage(ShapeDef shape) {
        // Resolves the image that holds the shape's art; the emitters and item batches in
        // createObject draw from it.
        return imageOf(shape);
    }

    public final SerializableElement findLevelData(int index, boolean headerOnly) {
        return findLevel(index, headerOnly);
    }

    public final String resolveTag(int index, boolean resolve) {
        return getLevelName(index, resolve);
    }

    /** Number of sprites a box of this size breaks into. */
    public final int toScreenBounds(Box3 bounds) {
        return estimateCount(bounds);
    }

    public final void applyRules(PairSet rules) {
        addRulesToGrid(rules);
    }

    /**
     * Draws the shapes, mapped from base into rect, without clipping.
     */
    protected static void drawPolygonShapes(GeometricShape2D[] shapes, SpriteBatch layer,
                    Rectangle base, Rectangle rect, float scale) {
        drawPolygonsNoClip(shapes, layer, base, rect, scale);
    }

    /**
     * Restores each Actor it receives to full strength; other objects are left alone. It returns 0
     * in both cases.
     */
    class ItemResetter extends AbstractSink {
        @Override
        public int reset(Object src) {
            if (src instanceof Actor) {
                Actor actor = (Actor) src;
                actor.setStrength(actor.getMaxStrength());
            }
            return 0;
        }
    }

    // - - - - - Sprites and groups - - - - -

    /** A sprite for the shape drawn with the given frame. */
    protected final StyledSprite createColored(ShapeDef shape, Sprite frame) {
        return createStyledSprite(shape, frame);
    }

    /** A sprite for the shape drawn with its own frame. */
    protected final StyledSprite createSpriteFor(ShapeDef shape) {
        return createStyledSprite(shape);
    }

    public final ImageData loadImage(String fileName) {
        return getImage(fileName);
    }

    /** The emitter or particle node of the given category and id. */
    public final SceneNode createParticleGroup(int type, int id) {
        return createEntity(type, id);
    }

    /** Open to the game objects, which build their own meshes. */
    @Override
    public SpriteBatch createSpriteBatch(int pose) {
        return super.createSpriteBatch(pose);
    }

    /** An empty node of the given kind. */
    public final SceneNode createEntity(int kind, boolean dispose) {
        // Passes the dispose flag through to createEntityOfKind unchanged.
        return createEntityOfKind(kind, dispose);
    }

    /** A level file for the given world subtype, grades, entities and attributes. */
    public final SerializableElement saveLevel(int type, int[] grades, ObjectArray entities, PropertyMap options) {
        // Builds the level element through the level loader; the caller owns the returned element.
        return getLevelLoader().createItem(type, grades, entities, options);
    }
}
