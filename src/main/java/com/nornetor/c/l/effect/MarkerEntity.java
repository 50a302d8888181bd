package com.nornetor.c.l.effect;

/**
 * Entity that only marks a place in the level.
 */
public class MarkerEntity extends ActorBase {

    public MarkerEntity(GameEntityFactory factory, int templateClassID, int templateID) {
        super(factory, templateClassID, templateID);
    }

    public MarkerEntity(MarkerEntity source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new MarkerEntity(this);
    }
}
