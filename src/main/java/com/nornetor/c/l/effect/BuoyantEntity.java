package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.ContactFilter;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.Visitor;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.LevelSetAction;
import com.nornetor.game.core.LookupCache;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;

/**
 * Level actor that owns the physics world its actors live in. The world pulls down with the
 * given gravity, and its contacts are passed on to the actors involved.
 */
public abstract class BuoyantEntity extends GameLevel implements Visitor {

    protected final GameWorldScreen world;
    private final float radius;
    private final float gravity;
    private final float baseAngle;
    private final ViewMetrics body;
    private boolean active = true;

    /**
     * @param zoom World unit size; the radius the actors scale with
     * @param gravity Downward acceleration of the physics world
     * @param baseAngle Angle the view is based at
     */
    public BuoyantEntity(GameWorldScreen level, int initialState, BaseVehicle def, String initialRule, LaunchStatsTracker stats, float zoom, float gravity, float baseAngle) {
        super(level, initialState, def, initialRule, stats);
        world = level;
        radius = zoom;
        this.gravity = gravity;
        this.baseAngle = baseAngle;
        body = createBody();
        BehaviorFactory physics = getPhysicsWorld();
        if (physics != null) {
            setMotionController(physics.newLimitAt(new Vector3(0, -gravity, 0)));
            motionController.setConfig(this);
            // A body counts as at rest below a twentieth of a unit (and radian) per second, times
            // its own speed scale.
            RigidBody.setGlobalScale(zoom * .05f, .05f);
        }
    }

    protected abstract ViewMetrics createBody();

    public final ViewMetrics getBody() {
        return body;
    }

    public final ViewMetrics getMetrics() {
        return body;
    }

    public final Rectangle getBodyPart() {
        return body.getBox();
    }

    public final BaseVehicle getDef() {
        return (BaseVehicle) getLevelSet();
    }

    public final GameWorld getContainer() {
        return world;
    }

    public final BehaviorFactory getPhysicsWorld() {
        return ((GameWorld) world).getBehaviorFactory();
    }

    public final float getRadius() {
        return radius;
    }

    public final float getDiameter() {
        return radius * 2;
    }

    /**
     * The world unit size, as getRadius.
     */
    public final float getViewport() {
        return getRadius();
    }

    /**
     * The width of one world unit across, as getDiameter.
     */
    public final float getWidth() {
        return getDiameter();
    }

    /**
     * A disabled node carries 256 in flag word 2 (setEnabled).
     */
    public final boolean isDisabled() {
        return hasAnyFlagAt(2, 256);
    }

    /**
     * The gravity the world was created with.
     */
    public final float getHeight() {
        return gravity;
    }

    public final float getBaseAngle() {
        return baseAngle;
    }

    public abstract boolean isReady();

    public final boolean isActive() {
        return active;
    }

    protected void setInactive() {
        active = false;
    }

    @Override
    public void stopMotion() {
        super.stopMotion();
        active = true;
    }

    /**
     * The rules double as the sound player; createAction makes them.
     */
    @Override
    protected final LevelSetAction createRules(AudioMixer mixer) {
        return createAction(mixer);
    }

    protected LevelSetAction createAction(AudioMixer mixer) {
        return new SoundManager(mixer, this);
    }

    public final LevelSetAction getSoundPlayer() {
        return getRules();
    }

    /**
     * The sound player as the SoundManager that createAction makes by default.
     */
    public final SoundManager getSoundManager() {
        return (SoundManager) getSoundPlayer();
    }

    /**
     * The cue lookup the powers sound their cue through once (3 the split pop).
     */
    public final LookupCache getTimer() {
        return getProgress();
    }

    /**
     * The bodies still moving on their own, as the last physics step counted them; 0 without a
     * physics world.
     */
    public final int getTravelled() {
        Body motion = getMotionController();
        return motion != null ? motion.getActiveCount() : 0;
    }

    /**
     * A length in world units as screen pixels, the inverse of ViewMetrics.toWorldUnits.
     */
    public final float toPixels(float length) {
        return length / body.toWorldUnits(1f);
    }

    /**
     * Shows the children of root whose box meets the bounds and hides the others. Bit 1 of axes
     * tests the x extent and bit 2 the y extent.
     */
    public void updateVisibility(SceneNode root, Rectangle bounds, int axes) {
        ObjectArray children = root.getChildList();
        for (int i = 0, n = children == null ? 0 : children.size(); i < n; i++) {
            SceneNode child = (SceneNode) children.get(i);
            Box3 box = child == null ? null : child.getPath();
            if (box == null) {
                continue;
            }
            boolean inX = (axes & 1) == 0 || (box.maxX >= bounds.minX && box.minX <= bounds.maxX);
            boolean inY = (axes & 2) == 0 || (box.maxY >= bounds.minY && box.minY <= bounds.maxY);
            child.setVisible(inX && inY);
        }
    }

    public final int playSound(int id) {
        return getSoundPlayer().playEntryDefault(id);
    }

    public final SceneNode getPart(int index) {
        return getChildSlot(index);
    }

    public abstract StageNode getAnchorPoint();

    /**
     * The anchor (the view) keeps out of the children's depth pass (StageNode clears flag 1), so
     * it moves here, after the parts it follows.
     */
    @Override
    public void setDepth(int ticks) {
        super.setDepth(ticks);
        endActors(getPrimaryPart());
        StageNode anchor = getAnchorPoint();
        if (anchor != null) {
            anchor.setDepth(ticks);
        }
    }

    public abstract SceneNode getPrimaryPart();

    public abstract SceneNode getSecondaryPart();

    public abstract SceneNode getTertiaryPart();

    /**
     * The emitter of the given type in the front (update) or back effects.
     */
    public abstract BaseEmitter createTarget(int emitType, int emitParameter, boolean update);

    public final BaseEmitter findEmitter(int type, int subType, boolean front) {
        return createTarget(type, subType, front);
    }

    public abstract void notifyAttach(Launcher launcher, Actor actor, boolean directAttack);

    public abstract void notifyDetach(Launcher launcher, Actor actor, boolean directAttack);

    public abstract void onEnterTarget(Launcher launcher, Actor actor, Vector3 position, float slop);

    public abstract void onContact(Launcher launcher, Actor actor);

    /**
     * Adds the actor under the part and puts its body into this world.
     */
    public void addToPart(SceneNode part, Actor child) {
        connectBodies(part, child);
    }

    /**
     * Takes the actor out from under the part and its body out of this world.
     */
    public void attachPartTo(SceneNode part, Actor child) {
        part.removeChild(child);
        child.setTarget(null);
    }

    /**
     * Called once for an actor whose strength damage has used up.
     */
    protected void onAttached(Actor child) {
    }

    /**
     * Adds the node under the part; an actor takes this level as its owner, and an entity's body
     * also enters this world.
     */
    public void connectBodies(SceneNode part, SceneNode child) {
        part.addChild(child);
        if (child instanceof ActorBase) {
            ((ActorBase) child).setOwnerNode(this);
        }
        if (child instanceof Entity) {
            ((Entity) child).setTarget(getMotionController());
        }
    }

    /**
     * Removes the child at index from the container and ends it; an actor is spent first, out of
     * the part (its power, registerAll, only with the explosion) and counted by onAttached.
     */
    public void spawnPart(SceneNode container, int index, boolean explosion) {
        SceneNode child = container.removeChildAt(index);
        if (child instanceof Actor) {
            if (explosion) {
                ((Actor) child).registerAll();
            }
            onAttached((Actor) child);
        }
        if (child != null) {
            child.finish();
        }
    }

    /**
     * Gives off an effect of the emitter type at the position, of the given size. The emitter is
     * looked up among the front effects; outIndex, when given, gets the particle's slot.
     */
    public BaseEmitter probe(Vector3 position, float size, int type, int subType, int[] outIndex) {
        BaseEmitter emitter = createTarget(type, subType, true);
        int index = emitter == null ? -1 : emitter.emit(0, position, size);
        if (outIndex != null) {
            outIndex[0] = index;
        }
        return emitter;
    }

    /**
     * As probe, at the position given or, for null, where the source actor is.
     */
    public BaseEmitter spawnEffect(Actor source, Vector3 position, float size, int type, int subType, int[] outIndex) {
        if (position != null) {
            return probe(position, size, type, subType, outIndex);
        }
        Vector3 at = new Vector3();
        source.getMatrix().getTranslation(at);
        return probe(at, size, type, subType, outIndex);
    }

    public final BaseEmitter probeFrom(Actor source, Vector3 position, float size, int type, int subType, int[] outIndex) {
        return spawnEffect(source, position, size, type, subType, outIndex);
    }

    public final BaseEmitter spawnImpact(Actor source, Vector3 position, float size, int type, int subType, int[] outIndex) {
        return spawnEffect(source, position, size, type, subType, outIndex);
    }

    /**
     * Throws count sparks from random points of rect, turned by angle about (x, y). Each flies off
     * in a random direction at minSpeed to maxSpeed, carrying inherit times the velocity (vx, vy),
     * and is size times minScale to maxScale big.
     */
    public void emitSparks(BaseEmitter emitter, int count, Box3 rect, float x, float y, float vx, float vy, float angle, float size, float inherit, float minSpeed, float maxSpeed, float minScale, float maxScale) {
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        for (int i = 0; i < count; i++) {
            float px = rect.minX + MathUtil.nextFloat() * rect.getWidth();
            float py = rect.minY + MathUtil.nextFloat() * rect.getHeight();
            float a = MathUtil.nextFloat() * 6.2831855F;
            float speed = minSpeed + MathUtil.nextFloat() * (maxSpeed - minSpeed);
            float scale = minScale + MathUtil.nextFloat() * (maxScale - minScale);
            emitter.spawn(x + px * cos - py * sin, y + px * sin + py * cos, 0,
                    vx * inherit + speed * (float) Math.cos(a), vy * inherit + speed * (float) Math.sin(a), 0,
                    size * scale, -1, 0, 0, 0);
        }
    }

    /**
     * A blast at center pushes the bodies of the actors among nodes, other than source, away from
     * it: those within inner take the full impulse, those beyond it less towards outer, as the
     * remaining distance to the power falloff. Actors within inner also take damage, their whole
     * strength for -1.
     */
    public void fireBurstAt(ObjectArray nodes, Actor source, Vector3 center, float inner, float outer, float impulse, int damage, float falloff) {
        Vector3 pos = new Vector3();
        for (int i = 0, n = nodes.size(); i < n; i++) {
            Object o = nodes.get(i);
            if (!(o instanceof Actor) || o == source) {
                continue;
            }
            Actor actor = (Actor) o;
            RigidBody body = actor.getEffects();
            if (body == null || body.getListener() == null) {
                continue;
            }
            body.getPosition(pos);
            float dx = pos.x - center.x, dy = pos.y - center.y;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            if (d >= outer) {
                continue;
            }
            float strength = d <= inner ? impulse
                    : impulse * (float) Math.pow((outer - d) / (outer - inner), falloff);
            float mass = body.getMass();
            if (d > 0 && mass > 0) {
                pos.set(dx / d * strength / mass, dy / d * strength / mass, 0);
                body.addVelocity(pos);
            }
            if (d <= inner && damage != 0 && actor.isAlive()) {
                applyDamage(actor, damage < 0 ? (int) Math.ceil(actor.getStrength()) : damage);
            }
        }
    }

    protected void accumulate(Actor entity, float elapsedSeconds) {
    }

    /**
     * An actor whose strength damage uses up is destroyed: state 1, which endActors acts on.
     */
    protected void applyDamage(Actor child, int damage) {
        float old = child.getStrength();
        float health = Math.max(0, old - damage);
        child.setStrength(health);
        if (old > 0 && health == 0) {
            child.setState(1);
        }
        child.notifyDamage(damage, health, child.getMaxStrength());
    }

    /**
     * Ends the actors of the part that are destroyed (state 1), launched units (state 2) at rest,
     * and actors that have left this level's box at its sides or bottom: each is removed, with the
     * explosion for those not lost off the level.
     */
    protected void endActors(SceneNode part) {
        Box3 box = getPath();
        for (int i = part == null ? -1 : part.getChildCount() - 1; i >= 0; i--) {
            SceneNode child = part.getChildSlot(i);
            if (!(child instanceof Actor) || child.getMatrix() == null) {
                continue;
            }
            Actor actor = (Actor) child;
            Transform at = actor.getMatrix();
            boolean out = box != null && box.isExpanded() && (at.getTranslation(0) < box.minX
                    || at.getTranslation(0) > box.maxX || at.getTranslation(1) < box.minY);
            RigidBody body = actor.getEffects();
            if (actor.getState() == 2 && actor instanceof ContactFilter && body != null
                    && body.getListener() != null && !body.isChecked()) {
                // A launched unit whose power was not set off is spent once it comes to rest.
                actor.setState(1);
            }
            if (actor.getState() == 1 || out) {
                boolean destroyed = actor.getState() == 1;
                actor.setState(1);
                actor.setStrength(0);
                spawnPart(part, i, destroyed);
            }
        }
    }

    private static Actor actorOf(RigidBody body) {
        return body != null && body.getUserData() instanceof Actor ? (Actor) body.getUserData() : null;
    }

    @Override
    public void visit(Connection connection) {
        Actor a = actorOf(connection.getFirst()), b = actorOf(connection.getSecond());
        if (a != null) a.onHit(connection, b);
        if (b != null) b.onHit(connection, a);
    }

    @Override
    public void visit(Effector effector) {
        Actor a = actorOf(effector.getFirst()), b = actorOf(effector.getSecond());
        if (a != null) a.onAttacked(effector, b);
        if (b != null) b.onAttacked(effector, a);
    }

    /**
     * Each side takes the damage the other's impact gives it.
     */
    @Override
    public void visit(Accumulator accumulator) {
        Actor a = actorOf(accumulator.getFirst()), b = actorOf(accumulator.getSecond());
        if (a != null) {
            int damage = (int) a.applyDamage(accumulator, b);
            if (damage > 0) applyDamage(a, damage);
        }
        if (b != null) {
            int damage = (int) b.applyDamage(accumulator, a);
            if (damage > 0) applyDamage(b, damage);
        }
    }

    @Override
    public void leave(Connection connection) {
    }
}
