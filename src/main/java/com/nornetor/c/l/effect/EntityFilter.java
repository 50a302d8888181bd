/*
 * Passes only SceneNode items whose getState() is not 1; the instanceof test rejects null and
 * every other type.
 */
package com.nornetor.c.l.effect;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.Filter;

class EntityFilter extends Filter {

    @Override
    public boolean accepts(Object item) {
        return item instanceof SceneNode && ((SceneNode) item).getState() != 1;
    }
    
}
