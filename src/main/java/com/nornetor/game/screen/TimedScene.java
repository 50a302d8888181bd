/*
 * Base screen whose handler is a TimedOverlay built from the params range, the value 1 and the
 * delay passed to the constructor; subclasses switch the overlay on and off through
 * setTimerActive. Its default node is the same factory child, 503, that StoryScene uses.
 */
package com.nornetor.game.screen;

import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.Counter;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.engine.TimedOverlay;

/**
 *  Screen with a timed handler.
 */
public abstract class TimedScene extends AppScreen {

    private final int delay;

    /**
     *  Constructor.
     */
    public TimedScene(ScreenFactory factory, int type, int flags, ScreenArgs args, int menuScreenDelay) {
        super(factory, type, flags, args);
        delay = menuScreenDelay;

        setName("ScnTimed");
    }

    @Override
    protected SceneNode createDefaultNode() {
        return (SceneNode) getWidgetFactory().getOrCreateChild(503, 0);
    }

    @Override
    protected Counter createHandler(Range stopCallback) {
        // The overlay takes its range from getParams() and its delay from the constructor.
        return new TimedOverlay(this, getParams(), 1, delay);
    }

    /**
     * getHandler must return the TimedOverlay that createHandler built, because it is cast to
     * TimedOverlay.
     */
    protected void setTimerActive(boolean active) {
        ((TimedOverlay) getHandler()).setForced(active);
    }

    @Override
    public void startLoad(PooledObject event) {
        super.startLoad(event);
    }
}
