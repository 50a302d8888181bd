package com.nornetor.c.l.effect;

import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;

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
    private boolean selected;
    private float speedScale = 1;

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
        speedScale = source.speedScale;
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

    public void notifyDamage(float damage, float health, float maxHealth) {
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public final int getCounter() {
        return counter;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public void setSpeedScale(float scale) {
        speedScale = scale;
    }

    public final float getSpeedScale() {
        return speedScale;
    }
}
