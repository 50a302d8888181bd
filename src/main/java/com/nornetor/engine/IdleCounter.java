package com.nornetor.engine;

/**
 * A counter that is ready whenever the scene is idle.
 */
public class IdleCounter extends Counter {

    public IdleCounter(AppScreen screen, Range r) {
        super(screen, r);
    }

    @Override
    protected boolean isReady() {
        // Stays ready for as long as the event manager state is 0, so each advance in that state
        // can request the scene again.
        return isSceneIdle();
    }
}
