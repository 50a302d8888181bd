package com.nornetor.engine.property;

import com.nornetor.property.PropertyMap;

/**
 * Property values of a game state.
 */
public class PropertyTable extends PropertyMap {

    public PropertyTable(int initialCapacity) {
        super(initialCapacity);
    }
}
