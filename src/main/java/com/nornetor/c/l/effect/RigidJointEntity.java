package com.nornetor.c.l.effect;

/**
 * Joint entity that holds its two parts fixed to each other.
 */
public class RigidJointEntity extends PairJointEntity {

    public RigidJointEntity(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
    }

    public RigidJointEntity(RigidJointEntity source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new RigidJointEntity(this);
    }
}
