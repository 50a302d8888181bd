/*
 * Widget polled every 1000 ms of accumulated onDepthChanged time: its shown state follows the
 * source's canRestore, and gesture 2 calls onCancel.
 */
package com.nornetor.c.al.social;

import com.nornetor.billing.PurchaseManager;

/**
 * An ItemPolicy to periodically poll values
 *
 */
public class TimerWidget extends BaseWidget {
    private int threshold = 1000;
    /**
     * Starting at the threshold makes the first tick poll at once.
     */
    private int elapsed = threshold;
    private final PurchaseManager source;

    public TimerWidget(SocialSoundPanel ak, int width, int height) {
        super(ak, width, height);
        source = ak.getEngine().getEffectsManager();
    }

    @Override
    protected void onDepthChanged(int depthMs) {
        super.onDepthChanged(depthMs);
        elapsed += depthMs;
        if (elapsed >= threshold) {
            // Subtraction keeps the remainder: 1010 ms leaves 10 ms toward the next poll.
            elapsed -= threshold;
            boolean value = source.canRestore();
            if (hasFlag(1024) != value) {
                setShown(value);
            }
        }
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        if (gesture == 2) {
            source.onCancel();
        }
    }
}
