package com.nornetor.c.l.effect;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.LaunchStatsTracker;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.Visitor;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.LevelSetAction;
import com.nornetor.math.vector.Vector3;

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
        return ((GameWorld) world).getRenderer();
    }

    public final float getRadius() {
        return radius;
    }

    public final float getDiameter() {
        return radius * 2;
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

    public final int playSound(int id) {
        return getSoundPlayer().playEntryDefault(id);
    }

    public final SceneNode getPart(int index) {
        return getChildSlot(index);
    }

    public abstract StageNode getAnchorPoint();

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
     * Adds the node under the part; an entity's body also enters this world.
     */
    public void connectBodies(SceneNode part, SceneNode child) {
        part.addChild(child);
        if (child instanceof Entity) {
            ((Entity) child).setTarget(getMotionController());
        }
    }

    /**
     * Removes the child at index from the container and ends it.
     */
    public void spawnPart(SceneNode container, int index, boolean explosion) {
        SceneNode child = container.removeChildAt(index);
        if (child != null) {
            child.finish();
        }
    }

    protected void accumulate(Actor entity, float elapsedSeconds) {
    }

    protected void applyDamage(Actor child, int damage) {
        float old = child.getStrength();
        float health = Math.max(0, old - damage);
        child.setStrength(health);
        child.notifyDamage(damage, health, child.getMaxStrength());
        if (old > 0 && health == 0) {
            child.registerAll();
            onAttached(child);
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
