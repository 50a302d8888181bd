/*
 * Base class for the social-panel widgets: a stateful list item whose content node, set through
 * slot 0, supplies an optional text label and an optional frame sprite that follow the widget's
 * state. The constructor sizes the states from getMaxState, setChild caches the two sprites, and
 * showState pushes each state index to them. handleEvent turns two key codes into state steps, and
 * subclasses react to gestures by overriding onUpdate.
 */
package com.nornetor.c.al.social;

import com.nornetor.audio.SoundTrack;
import com.nornetor.core.events.InputEvent;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.core.ui.list.StateWidget;
import com.nornetor.scene.node.Displayable;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.core.visual.style.Palette;

public class BaseWidget extends StateWidget implements ItemPolicy, Displayable {
    private TextSprite labelWidget;
    private SpriteRenderer valueWidget;

    public BaseWidget(GameWorld ak, int args, int quantity) {
        super(ak, args, quantity);
        setFlags(2, 640);
        // getMaxState runs here, inside the constructor, so an override sees its own subclass
        // fields still unset.
        initStates(getMaxState(), false);
        initialize();
        setDefaultState(0);
    }

    protected int getMaxState() {
        return 1;
    }

    @Override
    public SceneNode setChild(int i, SceneNode instance) {
        SceneNode old = super.setChild(i, instance);
        if (i == 0) {
            if (instance == null) {
                labelWidget = null;
                valueWidget = null;
            } else {
                // Only content in slot 0 is searched; the cached sprites are cleared when that
                // content is removed and replaced when new content is set.
                labelWidget = (TextSprite) NodeUtils.findFirstAt(instance, 112,
                        -2);
                if (labelWidget != null) {
                    attachLabel(labelWidget);
                }
                valueWidget = (SpriteRenderer) NodeUtils.findFirstAt(instance,
                        113, -2);
            }
        }
        return old;
    }

    @Override
    public int getStateCount() {
        int result = super.getStateCount();
        // With a single base state and a frame sprite present, the sprite's frame count becomes
        // the state count, e.g. a 3-frame sprite gives 3 states.
        if (result == 1 && valueWidget != null) {
            result = valueWidget.getFrameCount();
        }
        return result;
    }

    @Override
    protected void showState(int idx) {
        super.showState(idx);
        // Indexes past the label's variants or the sprite's frames leave that sprite on its last
        // shown state.
        if (labelWidget != null && idx < labelWidget.getVariantCount()) {
            labelWidget.setState(idx);
        }
        if (valueWidget != null && idx < valueWidget.getFrameCount()) {
            valueWidget.setFrame(idx);
        }
    }

    @Override
    public void setFormat(ValueFormat name) {
        if (this.labelWidget != null) {
            labelWidget.setFormat(name);
        }
        super.setFormat(name);
    }

    @Override
    public void setPalette(Palette palette) {
        super.setPalette(palette);
        if (this.labelWidget != null) {
            labelWidget.setPalette(palette);
        }
    }

    @Override
    public boolean isDirty() {
        // The ternary binds last: the result is true when flag 1048576 is clear and state equals
        // 2, otherwise the base answer.
        return !hasFlag(1048576) && state == 2 ? true : super.isDirty();
    }

    @Override
    public void handleEvent(InputEvent event) {
        // Events whose id has any bit of 0x1af0 are claimed outright; key stepping needs event id
        // 1, a format of at least two entries and an interactive collider.
        if ((event.id & 0x1af0) != 0) {
            event.setPayload(this);
        } else {
            ValueFormat format = getFormat();
            if (format != null && format.size() > 1 && event.id == 1
                    && getCollider().isInteractive()) {
                IndexedEvent ik = (IndexedEvent) event;
                switch (ik.keyCode) {
                    case 65538:
                        // With flag 1048576 set the state stays put, but the event is still
                        // claimed.
                        if (!hasFlag(1048576)) {
                            changeState(-1);
                        }
                        event.setPayload(this);
                        break;
                    case 65539:
                        if (!hasFlag(1048576)) {
                            changeState(1);
                        }
                        event.setPayload(this);
                        break;
                }
            }
        }
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public int getSize(SceneNode instance, int slot) {
        if (slot == 0) {
            // Asking for slot 0 also sets the state to 1, or to 0 when flag 1048576 is set; the
            // size is always 1.
            changeState(hasFlag(1048576) ? 0 : 1);
        }
        return 1;
    }

    public void setContent(SceneNode instance) {
        setChild(0, instance);
    }

    @Override
    public SceneNode getElement() {
        return getChildSlot(0);
    }

    @Override
    public boolean isSelectable(int index) {
        return true;
    }

    @Override
    protected void playSound(int amount) {
        // The root must be a SocialSoundPanel; with no sound track nothing plays.
        SoundTrack track = ((SocialSoundPanel) getRoot()).getEngine().getBaseScreen().getSoundTrack();
        if (track != null) {
            track.play(amount);
        }
    }

}
