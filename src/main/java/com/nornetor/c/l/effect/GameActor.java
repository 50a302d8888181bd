/*
 * Actor base that defers subclass setup until first use, running initialize at most once per
 * instance through ensureInitialized.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.scene.SceneNode;

public abstract class GameActor extends Actor {

    private boolean initialized;

    public GameActor(GameEntityFactory factory, int templateClassID, int templateID, DisplayParams params, SceneNode node) {
        super(factory, templateClassID, templateID, params, node);
    }

    /**
     * The initialized flag is not copied, so a copy starts uninitialized and runs initialize again
     * on first use.
     */
    public GameActor(GameActor source) {
        super(source);
    }

    /**
     * Runs initialize once, the first time it is called.
     */
    public final void ensureInitialized() {
        if (!initialized) {
            // Setting the flag before calling initialize means a nested ensureInitialized call
            // returns at once.
            initialized = true;
            initialize();
        }
    }

    protected abstract void initialize();
}
