package com.nornetor.c.l.effect;

import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;

/**
 * Joint entity between a main part (0) and an attachment (1), shown by a marker sprite.
 */
public abstract class PairJointEntity extends PhysicsJointEntity {

    private final Entity[] parts = new Entity[2];

    public PairJointEntity(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
    }

    public PairJointEntity(PairJointEntity source) {
        super(source);
        parts[0] = source.parts[0];
        parts[1] = source.parts[1];
    }

    public void setMarker(SceneNode marker) {
        setElement(marker);
    }

    public final Entity getPart(int index) {
        return parts[index];
    }

    public void setPart(int index, Entity part) {
        parts[index] = part;
    }

    public void setActor(int index, Actor actor) {
        setPart(index, actor);
    }

    /**
     * The part whose body this is, or none for null.
     */
    public void setPartEntity(int index, RigidBody body) {
        setPart(index, body == null ? null : (Entity) body.getAttached());
    }

    /**
     * The part's name, or null when the slot is empty.
     */
    public final String getPartId(int index) {
        return parts[index] == null ? null : parts[index].getName();
    }
}
