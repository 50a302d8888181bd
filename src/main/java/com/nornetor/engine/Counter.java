/*
 * Counts the ticks given to advance and posts its Range as the base screen's pending message once
 * the subclass's isReady holds. It posts only while no message is already pending. The first
 * positive advance records the scene's elapsed time, so getElapsed measures from that point.
 * valueFor returns the count for id 0 and that elapsed time for any other id.
 */
package com.nornetor.engine;

/**
 * Timers.
 * 
 * 
 */
public abstract class Counter {
    private int count;
    private int startTick = Integer.MIN_VALUE;
    final private AppScreen scene;
    private final Range handler;

    public Counter(AppScreen s, Range e) {
        scene = s;
        handler = e;
    }

    protected final GameEngine getScene() {
        return scene.getEngine();
    }

    protected final BaseScreen getHandler() {
        return scene.getBaseScreen();
    }

    public void advance(int elapsed) {
        // Integer.MIN_VALUE marks an unstarted timer, so a zero or negative step does not start
        // it.
        if (startTick == Integer.MIN_VALUE && elapsed > 0) {
            startTick = scene.getElapsedTime2();
        }
        BaseScreen app = getHandler();

        if (!app.hasPendingMessage()) {
            if (isReady()) {
                app.setPendingMessage(handler);
            }
        }
        // The count grows after the readiness check, so isReady sees the count from before this
        // step.
        count += elapsed;
    }

    /**
     * Get the counted time.
     * 
     * @return elapsed - the number of ticks
     */
    public final int getCount() {
        return count;
    }

    /**
     * 
     * @return millis - the value since the timer starting advancing.
     */
    public final int getElapsed() {
        return startTick != Integer.MIN_VALUE ? scene.getElapsedTime2() - startTick
                : Integer.MIN_VALUE;
    }

    public int valueFor(int id) {
        return id == Counter.COUNT_TIMER ? getCount() : getElapsed();
    }



    protected abstract boolean isReady();

    /**
     * 
     * @return true if the scene is in interactive mode
     */
    protected final boolean isSceneIdle() {
        return getScene().getResourceBank().getState() == 0;
    }

    /**
     * Differentiator constant
     */
    private static final int COUNT_TIMER = 0;

}
