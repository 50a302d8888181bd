package com.nornetor.c.l.effect;

/**
 * Base of the level entities that stand for a physics joint.
 */
public abstract class PhysicsJointEntity extends ActorBase {

    public PhysicsJointEntity(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
    }

    public PhysicsJointEntity(PhysicsJointEntity source) {
        super(source);
    }
}
