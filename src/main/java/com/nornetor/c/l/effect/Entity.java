package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.Component;
import com.nornetor.c.lookup.Cell;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeHolder;
import com.nornetor.math.vector.Vector3;

/**
 * Entity built from display params: its shape's sprite gives the physics body, and the named
 * components added to it are updated with the elapsed time on each depth change.
 */
public abstract class Entity extends ActorBase implements ShapeHolder {

    protected final GameEntityFactory world;
    private DisplayParams params;
    private SpawnParams component;
    private ObjectArray behaviors;
    private ObjectArray particles;

    public Entity(GameEntityFactory world, int templateClassID, int templateID, DisplayParams params) {
        super(world, templateClassID, templateID);
        this.world = world;
        this.params = params;
        // The spawn cell is the world's registered cell of this type and id, as getSpriteDef
        // finds it.
        Cell cell = world.getRecords().find(templateClassID, templateID);
        component = cell instanceof SpawnParams ? (SpawnParams) cell : null;
        // Only params whose shape supplies a sprite get a body, and only where there is physics.
        BehaviorFactory physics = getBehaviorFactory();
        if (physics != null && params != null && params.getController() != null) {
            Limit limit = createSpec(params, component);
            if (limit != null) {
                // The body fits this node's box whenever it is laid out (a subclass may pick its
                // element's box with 8192 instead).
                orFlags(2, 4096);
                setEffects(physics.createBehaviorFor(limit));
                // Fitted to its box at once, so the strength an actor takes from the body's
                // limits is that of its size in the level.
                Box3 box = new Box3();
                if (params.bounds != null && params.bounds.isExpanded()) {
                    box.setFromRect(params.bounds);
                    getEffects().setBounds(box);
                } else if (component instanceof Component && world.getHero() != null) {
                    // Without a box of its own (the launcher's ammo) the body is the world's unit
                    // size (the hero's radius) times its sprite's size factor across.
                    float half = world.getHero().getRadius() * ((Component) component).sizeFactor / 2;
                    box.set(-half, -half, 0, half, half, 0.1f);
                    getEffects().setBounds(box);
                }
            }
        }
    }

    public Entity(Entity source) {
        super(source);
        world = source.world;
        params = source.params;
        component = source.component;
        if (source.behaviors != null) {
            for (int i = 0, n = source.behaviors.size(); i < n; i++) {
                addBehavior((ComponentBase) ((ComponentBase) source.behaviors.get(i)).copy());
            }
        }
    }

    /**
     * Body type 0 is static, 1 dynamic and 2 kinematic; a params zOrder other than -1 overrides
     * the dynamic default.
     */
    protected Limit createSpec(DisplayParams params, SpawnParams spawnParams) {
        Limit limit = new Limit(params.getController(), params.zOrder != -1 ? params.zOrder : 1);
        // A spawn threshold other than MAX_VALUE is the body's mass.
        if (spawnParams != null) {
            limit.setLimit(spawnParams.threshold);
        }
        EntityTemplate stats = getStats();
        if (stats != null) {
            world.applyLimit(limit, stats);
        }
        return limit;
    }

    @Override
    public Object getPayload() {
        return params == null ? new DisplayParams() : params.copy();
    }

    /**
     * The named property the entity was placed with, or null.
     */
    public final String lookupProperty(String key) {
        PropertyReader props = params == null ? null : params.getBlend();
        return props == null ? null : PropertyUtils.getString(props, key);
    }

    public final ShapeDef getShape() {
        return params == null ? null : params.getParent();
    }

    public final ShapeDef getShapeDef() {
        return getShape();
    }

    /**
     * The entity's shape is the one its display params hold.
     */
    public void startLoad(Shape shape) {
        params.setShape((ShapeDef) shape);
    }

    public void setComponent(SpawnParams component) {
        this.component = component;
    }

    /**
     * The spawn cell; its position is this entity's position now (a new vector each call, so a
     * caller keeps its own while the shared cell serves other entities).
     */
    public final SpawnParams getComponent() {
        if (component != null && getPaint() != null) {
            component.position = new Vector3();
            getPaint().getTranslation(component.position);
        }
        return component;
    }

    public final SpawnParams getProperties() {
        return getComponent();
    }

    /**
     * The spawn cell again; its value is what one of this kind counts for.
     */
    public final SpawnParams getMaxCount() {
        return getComponent();
    }

    /**
     * The material template the params name (the entry's material, or the one its shape names),
     * else the one the shape names, or null.
     */
    public final EntityTemplate getStats() {
        ShapeDef shape = getShape();
        EntityTemplate named = params != null && params.name != null ? world.findTemplate(params.name) : null;
        if (named != null) return named;
        // A shape naming no template (the launcher's ammo) takes the first, STANDARD.
        named = shape == null ? null : world.templateFor(shape);
        return named != null ? named : world.getFirst();
    }

    public final BehaviorFactory getBehaviorFactory() {
        return ((GameWorld) world).getBehaviorFactory();
    }

    public final BehaviorFactory getPhysicsWorld() {
        return getBehaviorFactory();
    }

    public final RigidBody getBody() {
        return getEffects();
    }

    /**
     * The body's box, or the node's own box when there is no body.
     */
    public final Box3 getBox() {
        RigidBody body = getEffects();
        return body != null ? body.getPose() : getPath();
    }

    public final Transform getMatrix() {
        return ensurePaint();
    }

    /**
     * Puts the entity into the given world, or takes it out for null.
     */
    protected void setTarget(Body target) {
        setBody(target);
        if (target == null) {
            onDetach();
        }
    }

    /**
     * Attaches the body to the given world, or detaches it for null.
     */
    protected void setBody(Body target) {
        RigidBody body = getEffects();
        if (body != null) {
            body.setListener(target);
        }
    }

    /**
     * Called once the entity has left its world.
     */
    protected void onDetach() {
    }

    /**
     * A disposed entity takes its body out of its world.
     */
    @Override
    protected void onRemove() {
        RigidBody body = getEffects();
        if (body != null && body.getListener() != null) {
            setTarget(null);
        }
        super.onRemove();
    }

    public void attachTo(SceneNode node) {
        setElement(node);
    }

    /**
     * Recomputes the bounds after the shape or the collision bounds changed.
     */
    public void invalidate() {
        updateBounds();
    }

    /**
     * A run of matching sibling entities is joined into this one through setParts.
     */
    @Override
    public void linkSiblings(SceneNode[] nodes) {
        setParts(nodes);
    }

    public void setParts(SceneNode[] spans) {
        super.linkSiblings(spans);
    }

    public void addBehavior(ComponentBase behavior) {
        if (behaviors == null) {
            behaviors = new ObjectArray(2, 4);
        }
        behavior.setOwner(this);
        behaviors.add(behavior);
    }

    public final int getBehaviorCount() {
        return behaviors == null ? 0 : behaviors.size();
    }

    public final ComponentBase getBehavior(int i) {
        return (ComponentBase) behaviors.get(i);
    }

    /**
     * With create set, a missing component is made by ComponentFactory and added.
     */
    public ComponentBase findBehavior(String name, boolean create) {
        for (int i = 0, n = getBehaviorCount(); i < n; i++) {
            ComponentBase b = getBehavior(i);
            if (name.equals(b.getTag())) {
                return b;
            }
        }
        ComponentBase b = null;
        if (create) {
            b = ComponentFactory.createComponent(name);
            if (b != null) {
                addBehavior(b);
            }
        }
        return b;
    }

    /**
     * The particle emits from this entity's place from now on; attaching it again changes nothing.
     */
    public void attachParticle(Particle particle) {
        if (particles == null) {
            particles = new ObjectArray(1, 4);
        }
        if (!particles.contains(particle)) {
            particles.add(particle);
        }
    }

    @Override
    protected void onDepthChanged(int delta) {
        super.onDepthChanged(delta);
        for (int i = 0, n = getBehaviorCount(); i < n; i++) {
            getBehavior(i).onIndexChanged(delta);
        }
        if (particles != null) {
            Particle.updateAll(particles, delta, getBackPaint());
        }
    }
}
