package com.nornetor.engine;

/**
 * A timed overlay. After the timer reaches a threshold, the overlay is fired.
 * 
 */
public class TimedOverlay extends Counter {
    private boolean forced;
    private boolean requiresIdle;

    private final int threshold;
    private final int target;

    /**
     * 
     * @param scene
     * @param ev
     * @param threshold
     *            the event or time field that is monitored
     * @param value
     *            target value when the handler is invoked
     */
    public TimedOverlay(AppScreen scene, Range ev, int threshold, int value) {
        super(scene, ev);
        this.threshold = threshold;
        this.target = value;
    }

    /**
     * Force the timer.
     * 
     * @param force
     */
    public void setForced(boolean force) {
        forced = force;
    }

    public void setRequiresIdle(boolean req) {
        requiresIdle = req;
    }

    @Override
    protected boolean isReady() {
        // The idle requirement applies even when forced. Forced only bypasses the threshold test.
        // An elapsed threshold is Integer.MIN_VALUE before the clock starts, so it cannot reach a
        // higher target.
        return (!requiresIdle || isSceneIdle())
                && (forced || valueFor(threshold) >= target);
    }
}
