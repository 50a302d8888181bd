package com.nornetor.core.screen;

import com.nornetor.engine.Counter;
import com.nornetor.engine.Range;
import com.nornetor.game.screen.LoadScene;

/**
 * Counter of the loading screen: ready once the loading screen has been shown and no load is
 * pending any more.
 */
public class LoadCounter extends Counter {

    public LoadCounter(LoadScene scene, Range next) {
        super(scene, next);
    }

    @Override
    protected boolean isReady() {
        return getCount() > 0 && isSceneIdle();
    }
}
