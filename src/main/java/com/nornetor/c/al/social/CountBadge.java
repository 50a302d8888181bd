/*
 * Badge whose shown state follows whether the screen manager's collect call, with argument 1,
 * yields entries; it re-checks on every onDepthChanged tick, and gesture 2 refreshes the first
 * collected entry.
 */
package com.nornetor.c.al.social;

import com.nornetor.array.ObjectArray;
import com.nornetor.ui.screens.Refreshable;
import com.nornetor.ui.screens.ScreenManager;

/**
 * Shown while the screen manager has matching entries; activating it
 * refreshes the first one
 *
 */
public class CountBadge extends BaseWidget {
    private ObjectArray counter = new ObjectArray(2, 4);
    private final ScreenManager source;

    public CountBadge(SocialSoundPanel ak, int width, int height) {
        super(ak, width, height);
        source = ak.getEngine().getScreenManager();
    }

    @Override
    protected void onDepthChanged(int depthMs) {
        super.onDepthChanged(depthMs);
        // The array is cleared before each collect so only fresh entries are counted and item 0 is
        // current.
        counter.clear();
        boolean visible = source.collect(counter, 1) > 0;
        if (hasFlag(1024) != visible) {
            setShown(visible);
        }
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        if (gesture == 2) {
            counter.clear();
            if (source.collect(counter, 1) > 0) {
                ((Refreshable) counter.get(0)).refresh();
            }
        }
    }

}
