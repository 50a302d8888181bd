/*
 * A Sensor2 subclass whose copy constructor backs copy(), so copy() returns a new Sensor built
 * from this one.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.scene.SceneNode;

/**
 * The Sensor2 the level places for its type 20026.
 */
public class Sensor extends Sensor2 {

    public Sensor(GameWorldScreen field, int col, int row, DisplayParams params, SceneNode transform) {
        super(field, col, row, params, transform);
    }

    public Sensor(Sensor source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Sensor(this);
    }
}
