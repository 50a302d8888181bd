/*
 * Button tied to a target screen whose role comes from its column compared with properties of the
 * target's property map. In the sign-in column gesture 2 toggles the target between active and
 * idle and keeps the pressed state in step; in the home column it calls cacheUri. The button
 * listens to the target's manager and resyncs on screen events 0 to 2.
 */
package com.nornetor.c.al.social;

import com.nornetor.property.PropertyMap;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.screens.ScreenBase;
import com.nornetor.ui.screens.ScreenEvent;
import com.nornetor.ui.screens.ScreenEventListener;
import com.nornetor.ui.list.WidgetFactory;

public class SignInButton extends BaseWidget implements ScreenEventListener {
    private ScreenBase target2;
    private boolean pressed;

    public SignInButton(WidgetFactory ak, int width, int height, ScreenBase target) {
        super(ak, width, height);
        setTarget(target);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        target2.getManager().removeEventListener(this);
    }

    public void setTarget(ScreenBase target) {
        // Moves the listener registration from the old target's manager to the new one; a null
        // target leaves none.
        if (this.target2 != null) {
            this.target2.getManager().removeEventListener(this);
        }
        this.target2 = target;
        if (this.target2 != null) {
            target2.getManager().addEventListener(this);
        }
    }

    @Override
    public void setContent(SceneNode instance) {
        super.setContent(instance);
        refreshState();
    }

    @Override
    protected void onUpdate(int i, int gesture) {
        if (gesture == 2 && target2 != null) {
            PropertyMap props = target2.getPropertyMap();
            if (isSignedIn()) {
                if (target2.isActive()) {
                    target2.finish();
                    setPressed(false);
                } else if (target2.isIdle()) {
                    target2.start();
                    setPressed(true);
                }
            } else if (getColumn() == props.getInt("BUTTON_SUBTYPE_HOME")) {
                target2.cacheUri();
            }
        }
    }

    protected void setPressed(boolean flag) {
        this.pressed = flag;
        setState(flag ? 1 : 0);
    }

    public void refreshState() {
        // Flips the pressed state only when it disagrees with the target's activity, so repeated
        // calls change nothing.
        if (isSignedIn() && pressed != target2.isActive()) {
            setPressed(!pressed);
        }
    }

    @Override
    public void onScreenEvent(ScreenEvent e) {
        if (isSignedIn()) {
            switch (e.type) {
                case 0:
                case 1:
                case 2:
                    refreshState();
                    break;
            }
        }
    }

    protected final boolean isSignedIn() {
        return getColumn() == target2.getPropertyMap().getInt("BUTTON_SUBTYPE_SIGNIN");
    }

}
