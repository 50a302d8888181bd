package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.Launcher;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.simulation.Accumulator;
import com.nornetor.c.q.simulation.Connection;
import com.nornetor.c.q.simulation.Effector;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.PropertyNames;

/**
 * Entity with a main part node, a strength that damage lowers, and a kind (mode) taken from its
 * template id.
 */
public abstract class Actor extends Entity {

    protected int typeId;
    protected int mode;
    private float strength;
    private float maxStrength;
    private int counter;
    private int score;
    private boolean selected;

    public Actor(GameEntityFactory factory, int templateClassID, int templateID, DisplayParams params, SceneNode node) {
        super(factory, templateClassID, templateID, params);
        typeId = templateID;
        mode = templateID;
        if (node != null) {
            attachTo(node);
        }
        maxStrength = strength = computeStrength();
    }

    public Actor(Actor source) {
        super(source);
        typeId = source.typeId;
        mode = source.mode;
        strength = source.strength;
        maxStrength = source.maxStrength;
        counter = source.counter;
        score = source.score;
    }

    /**
     * The template class id this actor was made with.
     */
    public final int getType() {
        return getRow();
    }

    /**
     * The template id this actor was made with.
     */
    public final int getLevel() {
        return getColumn();
    }

    public final ViewMetrics getViewMetrics() {
        return getOwner().getBody();
    }

    /**
     * The owner's sound player, which plays this actor's sounds.
     */
    public final SoundManager getSoundManager() {
        return getOwner().getSoundManager();
    }

    public final int getScore() {
        return score;
    }

    /**
     * Sets the score this actor is worth.
     */
    public void computeDamage(int score) {
        this.score = score;
    }

    public final RigidBody getRigidBody() {
        return getEffects();
    }

    public final RigidBody getActorBody() {
        return getEffects();
    }

    public final BuoyantEntity getPhysicsEntity() {
        return getOwner();
    }

    public final GameEntityFactory getFactory() {
        return world;
    }

    public final SceneNode getMainPart() {
        return getElement();
    }

    /**
     * The actor's extent in world units: the larger side of its box.
     */
    public final float getRange() {
        Box3 box = getBox();
        return Math.max(box.getWidth(), box.getHeight());
    }

    /**
     * Full strength, from the body's rest mass; an actor without a body has none.
     */
    protected float computeStrength() {
        RigidBody body = getEffects();
        return body != null ? body.getMinLimit() : 0;
    }

    public final float getStrength() {
        return strength;
    }

    public final float getMaxStrength() {
        return maxStrength;
    }

    public void setStrength(float value) {
        strength = value;
    }

    public final boolean isAlive() {
        return strength > 0;
    }

    /**
     * Damage was taken; shows the glow.
     */
    public void notifyDamage(float damage, float health, float maxHealth) {
        spawnGlow();
    }

    protected void spawnGlow() {
    }

    /**
     * Called when the strength is used up.
     */
    protected void registerAll() {
    }

    public boolean isRemovable() {
        return false;
    }

    /**
     * Moves the actor, and its body when it is in a world, to the position.
     */
    public void moveTo(float x, float y, float z) {
        ensurePaint().setTranslationXYZ(x, y, z);
        RigidBody body = getEffects();
        if (body != null && body.getListener() != null) {
            body.setPaint(getPaint());
        }
    }

    public void onParticle(Particle particle) {
    }

    /**
     * The cycle emits from this actor's place from now on.
     */
    public final void setCycle(Particle cycle) {
        attachParticle(cycle);
    }

    /**
     * Adds to tail the nodes that belong with this one: with mode 0 those to place along with it,
     * with 1 those to take away with it. An actor alone has none.
     */
    public void collectLinked(ObjectArray tail, int mode) {
    }

    /**
     * Writes the actor's properties, as storeProperties.
     */
    public void saveProperties(PropertyAccess out) {
        storeProperties(out);
    }

    @Override
    public void writeProperties(PropertyAccess out) {
        super.writeProperties(out);
        saveTo(out);
        saveState(out);
    }

    @Override
    public void readProperties(PropertyReader in) {
        super.readProperties(in);
        loadFrom(in);
        loadState(in);
    }

    /**
     * Writes "target" for an actor the level must clear (flag 33554432, the editor's Target).
     */
    public void saveTo(PropertyAccess out) {
        if (hasFlag(33554432)) {
            PropertyUtils.putString(out, "target", PropertyNames.boolToString(true));
        }
    }

    public void loadFrom(PropertyReader in) {
        String target = PropertyUtils.getString(in, "target");
        if (target != null) {
            setFlag(33554432, PropertyNames.stringToBool(target));
        }
    }

    public void saveState(PropertyAccess out) {
    }

    public void loadState(PropertyReader in) {
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Scales the speeds below which the body counts as at rest.
     */
    public void setSpeedScale(float scale) {
        RigidBody body = getEffects();
        if (body != null) {
            body.setBaseSpeed(scale);
        }
    }


    /**
     * Contact began with another actor (null for a body that is not an actor).
     */
    public void onHit(Connection contact, Actor other) {
    }

    /**
     * Before the contact with other is solved.
     */
    public void onAttacked(Effector contact, Actor other) {
        applyHit(contact, other);
    }

    protected void applyHit(Effector contact, Actor other) {
    }

    /**
     * The damage this actor takes from the solved contact: its total impulse times its
     * material's damage scale (0 for an indestructible one).
     */
    public float applyDamage(Accumulator contact, Actor other) {
        EntityTemplate stats = getStats();
        return stats == null ? 0 : contact.total() * stats.right;
    }

    public void onEvent(Launcher launcher, Actor dest, boolean incoming) {
    }

    public void setSuspended(Launcher launcher, Actor dest, boolean incoming) {
    }

    public void onCollide(Launcher launcher, Actor actor) {
    }

    @Override
    protected void onShapeChanged(Box3 adjusted) {
        super.onShapeChanged(adjusted);
        if (adjusted != null) {
            drawBounds(adjusted);
        }
    }

    /**
     * Draws the actor into the given bounds.
     */
    protected void drawBounds(Box3 bounds) {
    }

    @Override
    protected Box3 computeShape(Box3 proposed, Box3 buffer) {
        return computeBounds(proposed, buffer);
    }

    protected Box3 computeBounds(Box3 contentBounds, Box3 targetBounds) {
        return super.computeShape(contentBounds, targetBounds);
    }
}
