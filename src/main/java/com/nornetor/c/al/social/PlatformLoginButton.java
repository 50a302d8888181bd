/*
 * Button that, on gesture 2, installs itself as the app screen's motion controller and then
 * receives pending updates through accept.
 */
package com.nornetor.c.al.social;

import com.nornetor.engine.AppScreen;
import com.nornetor.ui.screens.PendingUpdate;
import com.nornetor.ui.screens.ScreenHost;
import com.nornetor.ui.screens.UpdateFilter;
import com.nornetor.ui.list.WidgetFactory;

public class PlatformLoginButton extends BaseWidget implements UpdateFilter {
    private PendingUpdate handler;

    public PlatformLoginButton(WidgetFactory ak, int width, int height) {
        super(ak, width, height);
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        super.onUpdate(i, gesture);
        if (gesture == 2) {
            ((AppScreen) ((WidgetFactory) getRoot()).getVisitor()).setMotionController(this);
        }
    }

    @Override
    protected void onDepthChanged(int depthMs) {
        super.onDepthChanged(depthMs);
        if (handler != null) {
            // Clearing on every tick lets the next pending update be accepted.
            handler = null;
        }
    }

    @Override
    public boolean accept(PendingUpdate update) {
        boolean result = false;
        // Only one update is taken between ticks. It goes to the screen found under the "FACEBOOK"
        // name when that screen is ready, else to host 0 if ready; if neither is ready it is
        // dropped, yet accept still returns true.
        if (this.handler == null) {
            this.handler = update;
            AppScreen gs = (AppScreen) ((WidgetFactory) getRoot()).getVisitor();
            ScreenHost host = (ScreenHost) gs.getEngine().getScreenManager().findScreen(
                    "FACEBOOK");
            if (host != null && host.isReady()) {
                host.handleUpdate(update);
            } else {
                host = gs.getEngine().getScreenManager().getHost(0);
                if (host.isReady()) {
                    host.handleUpdate(update);
                }
            }
            result = true;
        }
        return result;
    }

}
