/*
 * Abstract game screen that sets up a level. It registers a name range, material templates,
 * sprites, shape overrides and block variants, and it picks the object class for each type id in
 * createObject. Each override calls the superclass first and then adds its own entries. The number
 * fonts are derived in flushPending once the base font has loaded, and a flag keeps this to one
 * time. Every scene node handed to the sink is tested with isPhysicsTarget, and it receives a
 * Trigger when it passes.
 */
package com.galnerio.fling.game;

import com.galnerio.fling.FlingBase;
import com.nornetor.engine.GameEngine;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.l.effect.CarouselAction;
import com.nornetor.c.l.effect.ClipNode;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.l.effect.EntityTemplate;
import com.nornetor.c.l.effect.RotateTransformAction;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.Frame;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.GateGroup;
import com.nornetor.audio.cue.RopeGrapple;
import com.nornetor.audio.cue.Track;
import com.nornetor.c.lookup.NameDictionary;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.resource.ResourceBank;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.scene.shape.ShapeRegistry;
import com.nornetor.core.util.AbstractSink;

public abstract class Level extends GameWorldScreen {

    /**
     * Shared by every viewport that createViewport builds.
     */
    private static final Transform defaultShape = Frame.createTransform(0.5f,0,2, 15,15);


    /** Set to true when the number fonts are initialized. */
    private boolean initialized;



    /** Construct a game level. */
    public Level(GameEngine engine) {
        super(engine);
        setSize(2, 2);
        // The sink attaches Triggers to qualifying scene nodes; see ForceApplier.
        setSink(new ForceApplier());
    }



    /** @see GameWorldScreen#initNames(NameDictionary) */
    @Override
    protected void initNames(NameDictionary roots) {
        super.initNames(roots);

        // Type 20008 is the id under which registerDefaults adds the three chain and rope sprites,
        // variants 0 to 2.
        roots.defineRange(20008, 0, BlockTypes.ropeTypes);
    }


    /** Registers the material templates that determine how physical objects behave and react. */
    @Override
    protected void initTemplates() {
        super.initTemplates();

        EntityTemplate base = new EntityTemplate("STANDARD", 1, 1, 0.0f, 1);

        setLayerSet(base);

        EntityTemplate wood = new EntityTemplate("ICE", 0.5f, 1, 2, 1);
        EntityTemplate obj_w1 = new EntityTemplate("WOODLIGHT", 2, 1, 0.9f, 1);

        EntityTemplate obj_w2 = new EntityTemplate("WOODMEDIUM", 3.5f, 1, 0.75f, 1);
        EntityTemplate obj_w3 = new EntityTemplate("WOODHARD", 3.5f, 1, 0.75f, 1);
        EntityTemplate obj_s1 = new EntityTemplate("STONE", 5, 1, 0.6f, 1);


        EntityTemplate obj_m2 = new EntityTemplate("METAL", 10, 1, 0.1f, 1);

        // WEAK is taken from the ICE template before ICE's tag is synced and before ICE is
        // registered.
        EntityTemplate sphere = wood.withNameOnly("WEAK");
        setLayerSet(sphere);

        wood.syncTagToName();
        setLayerSet(wood);

        obj_w1.syncTagToName();
        setLayerSet(obj_w1);

        obj_w2.syncTagToName();
        setLayerSet(obj_w2);

        obj_w3.syncTagToName();
        setLayerSet(obj_w3);


        obj_s1.syncTagToName();
        setLayerSet(obj_s1);

        setLayerSet(obj_m2);
        EntityTemplate glass = wood.withName("GLASS");
        setLayerSet(glass);

        EntityTemplate pt = obj_m2.withNameOnly("AMMO");
        // AMMO takes the base template's name, "STANDARD", as its label.
        pt.label = base.name;
        pt.layer = 1;
        setLayerSet(pt);

        // Chains & Ropes
        EntityTemplate rope = wood.withNameOnly("CHAIN");

        // findTemplate needs WOODLIGHT to be registered already, which happens a few steps above.
        // Moving this above setLayerSet(obj_w1) would break the lookup.
        rope.interpolate(findTemplate("WOODLIGHT"), 0.75f);
        rope.label = "METAL";
        setLayerSet(rope);

        // Copies CHAIN after its interpolation, so it shares those values apart from right, which
        // is set to zero.
        EntityTemplate invulnerableChain = rope.withNameOnly("CHAIN_INDESTRUCTIBLE");
        invulnerableChain.right = 0 ;
        invulnerableChain.label = "METAL";
        setLayerSet(invulnerableChain);

        // Reusing the variable does not change the CHAIN template, which was already registered as
        // its own object.
        rope = wood.withNameOnly("CHAIN_ROPE");
        rope.interpolate(findTemplate("WOODLIGHT"), 0.75f);
        rope.label = "STANDARD";
        setLayerSet(rope);

        EntityTemplate popEgg = sphere.withNameOnly("OBJECT_POP");
        popEgg.layer = 1;
        setLayerSet(popEgg);

        EntityTemplate v = popEgg.withNameOnly("OBJECT_POP_FRAGILE");
        // Adds flag 1 on top of OBJECT_POP; OBJECT_EXPLODE gets the same flag below.
        v.addFlags(1);
        setLayerSet(v);

        EntityTemplate barrel = wood.withNameOnly("OBJECT_EXPLODE");
        barrel.addFlags(1);
        barrel.layer = 2;
        setLayerSet(barrel);
    }



    /** @see GameWorldScreen#registerDefaults() */
    @Override
    protected void registerDefaults() {
        super.registerDefaults();

        ShapeManager shapes = getShapeManager();


        {
            // These three variants line up with the 20008 range defined in initNames.
            addNamedSprite(20008, 0, 0, 0, 196608, "CHAIN", "CHAIN_FAT");
            addNamedSprite(20008, 1, 0, 0, 196608, "CHAIN_INDESTRUCTIBLE", "CHAIN_GOLD");
            addNamedSprite(20008, 2, 0, 0, 196608, "CHAIN_ROPE", "ROPE");
        }

        {
            addTaggedSprite(20015, 0, 0, 0, 196608, "LAUNCHER").sortKey = -1;
        }
        {
            ShapeDef[] d = new ShapeDef[] { shapes.getShape("ELASTIC_BG"), shapes.getShape("ELASTIC_FG") };
            ActorGroup g = new ActorGroup(20016, 0, d);
            // The group built from the elastic background and foreground shapes is fetched again
            // in createObject for type 20016. Its two parts are passed to RopeGrapple there.
            addSprite(20016, 0, 589505315, 0, 0, 0, "STANDARD", g, null).sortKey = -1;
        }

        {
            addTaggedSprite(20014, 0, 0, 0, 196608, "ROTATOR").sortKey = 2;
            addTaggedSprite(20014, 1, 0, 0, 196608, "ROTATOR").sortKey = 2;

            addTaggedSprite(20013, 0, 0, 0, 196608, "CONVEYOR").sortKey = 0;
            addTaggedSprite(20013, 1, 0, 0, 196608, "CONVEYOR").sortKey = 0;
        }


        // Effects
        addTaggedSprite(20034, 0, 0, 0, 0, "SMOKE_WHITE");
        addTaggedSprite(20035, 0, 0, 0, 0, "SMOKE_DAMAGE");
        addTaggedSprite(20036, 0, 0, 0, 0, (String) null);
        addTaggedSprite(20036, 1, 0, 0, 0, (String) null);

        addTaggedSprite(20038, 0, 0, 0, 0, "ESTAR");
        addTaggedSprite(20037, 0, 0, 0, 0, "ESPARKLE_L");
        addTaggedSprite(20039, 0, 0, 0, 0, "ESTAR");

        addTaggedSprite(20040, 0, 0, 0, 0, "ECIRCLE").scale = 1.5f;
        addTaggedSprite(20042, 0, 0, 0, 0, "HALO_SMALL").scale = 1.5f;

        addTaggedSprite(20041, 0, 0, 0, 0, "TARGET");

        // Each block material gets a sprite by name. initResources puts the same array under
        // MATERIALS_BLOCK.
        for (int i = 0; i < BlockTypes.woodStoneMaterials.length; i++) {
            addSpriteByName(BlockTypes.woodStoneMaterials[i]);
        }

    }



    @Override
    protected Frame createViewport(BaseVehicle vehicle) {
        Frame frame;
        float viewHeight = 3.25f;

        // Subclasses supply the front and back bodies through the two abstract builders.
        frame = new Frame(defaultShape, viewHeight, 3.0874999f, buildFrontBody(vehicle), buildBackBody(vehicle));
        return frame;
    }



    /** @see GameWorldScreen#createObject(int, int, Object) */
    @Override
    protected Object createObject(int type, int variant, Object init) {
        Object result;
        switch (type) {
        // For types 1502 and 1503, init must be an AbstractBuilding whose body is a Track, or the
        // casts throw. Type 1502 passes the info's width, and 1503 passes its height.
        case 1502: {
            AbstractBuilding b = (AbstractBuilding) init;
            result = new SpriteRenderer(this, type, variant,
                    (Track) b.getBody(), b.getInfo().getWidth());
            break;
        }
        case 1503: {
            AbstractBuilding b = (AbstractBuilding) init;
            result = new CarouselAction(this, type, variant,
                    (Track) b.getBody(), b.getInfo().getHeight());
            break;
        }
        case 1504:
            result = new ClipNode(this, type, variant);
            break;
        case 20012: {
            Entity e = (Entity) super.createObject(type, variant, init);
            result = e;
            // Only variant 1 rotates. It swings back and forth at 0.0785 rad (π/40) per step
            // between 0 and 0.314 rad (π/10).
            if (variant == 1) {
                RotateTransformAction r = new RotateTransformAction();
                r.setSpeed(0.07853982f);
                r.setRange(0, 0.31415927f);
                r.setPingPong(true);
                e.addBehavior(r);
                e.addFlags(524288);
            }
            break;
        }
        case 20016: {
            // Expects the group that registerDefaults attached to this type and variant.
            ActorGroup g = getSprite(type, variant).getGroup();

            result = new RopeGrapple(this, (DisplayParams) init,
                    0.6f, -0.25f, -0.5f, -0.25f,
                    0.5f, 0.5f, 1.4f, g.getPart(0), g.getPart(1));

            break;
        }
        case 20026: {
            DisplayParams p = (DisplayParams) init;
            // init must be DisplayParams here; the owner node is resolved from it before the
            // sprite is built.
            SceneNode owner = resolveViewAt(type, variant, p);
            result = new PulsingSprite(this, type, variant, p, owner);
            break;
        }
        default:
            result = super.createObject(type, variant, init);
            break;
        }
        return result;
    }



    /** @see GameWorldScreen#initShapes(ShapeRegistry) */
    @Override
    protected void initShapes(ShapeRegistry map) {
        super.initShapes(map);

        // Maps the names "0" to "5" onto "GNDSURFX_0" to "GNDSURFX_5".
        for (int i = 0; i < 6; i++) {
            String variant = Integer.toString(i);
            map.addNameOverride(variant, "GNDSURFX_" + variant);
        }
    }



    /** Registers the block material variants if they are not present yet. */
    @Override
    public void initResources(ResourceBank resources, PairSet symbols) {
        super.initResources(resources, symbols);

        ShapeManager shapes = getShapeManager();
        // Fills the variants only when none exist, so variants already registered are kept.
        if (shapes.getVariants("MATERIALS_BLOCK") == null) {
            shapes.putVariants("MATERIALS_BLOCK", BlockTypes.woodStoneMaterials);
        }
    }



    /** Creates the sized number fonts once the base number font is loaded. */
    @Override
    public void flushPending(ResourceBank unused) {
        super.flushPending(unused);

        if (! initialized) {
            FontManager fm = getFontManager();
            String fontName = FlingBase.getNumberLabel(0);
            // Proceeds only when the font returned for the first label carries that same name.
            // Otherwise the flag stays false and the check runs again on the next call.
            if (fm.getFontByName(fontName).getName().equals(fontName)) {
                for (int i = 0; i < FlingBase.numberLabelCount; i++) {
                    fontName = FlingBase.getNumberLabel(i);
                    // The scale grows by 0.5 per colour, from 1.5 at index 0 to 3.5 at index 4.
                    // The results are stored in label slots 1 to 5, one above the colour index.
                    float scale = 0.5f * (3+i);
                    setNumberLabel(i+1, fm.createInstanceAtSize(fm.getFontByName(fontName), -2, scale));
                }
                initialized = true;
            }
        }
    }



    protected boolean isPhysicsTarget(SceneNode n) {
        // Delegates the choice to Trigger.addChannel.
        return Trigger.addChannel(n);
    }




    /** Attaches a Trigger to every scene node that passes {@link Level#isPhysicsTarget(SceneNode)}. */
    class ForceApplier extends AbstractSink {

        @Override
        public int apply(Object input) {
            // The return value is 0 whatever the input.
            int result = 0;
            if (input instanceof SceneNode) {
                SceneNode g = (SceneNode) input;
                if (isPhysicsTarget(g)) {
                    // The no-argument Trigger uses channel 0 and alternate channel 0.
                    g.addTrigger(new Trigger());
                }
            }

            return result;
        }

    }


    protected abstract GateGroup buildFrontBody(BaseVehicle ship);

    protected abstract GateGroup buildBackBody(BaseVehicle ship);
}
