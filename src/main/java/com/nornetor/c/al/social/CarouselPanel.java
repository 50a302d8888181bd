/*
 * Row of progress slots driven by a threshold policy. build creates one container per slot,
 * holding an optional locked sprite, a hidden filling sprite and an optional filled sprite, and
 * records the filling sprites as the slots. update asks the policy for the rank reached and the
 * fraction toward the next one, reports each newly reached slot to the counter scene and
 * onSlotReached, then sets a fill value per slot. layout spaces the slot containers evenly around
 * the centre.
 */
package com.nornetor.c.al.social;

import com.nornetor.game.screen.ScoreCounterScene;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;

/**
 * Row of slots that fill up as a value passes thresholds
 *
 */
public class CarouselPanel extends SwappableEntity {
    private SceneNode[] children4;
    private int mask;
    /**
     * One-element out-parameter that findThresholdRank fills with the fraction toward the next
     * threshold.
     */
    private final float[] progress = new float[1];
    /**
     * Bounds of the first filling sprite, the end point of the masked interpolation.
     */
    private Box3 cursor = new Box3();
    /**
     * Region of the first filling sprite, the start point of the interpolation.
     */
    private Rectangle tween = new Rectangle();

    public CarouselPanel(SocialSoundPanel ak, int width, int height) {
        super(ak, width, height);
        initChildren(1, false);
    }

    protected final boolean isMasked(int slot) {
        return (mask & (1 << slot)) != 0;
    }

    protected void setSlots(SceneNode[] group) {
        this.children4 = group;
        // Needs at least one slot; the first slot's bounds and region serve as the shared
        // interpolation ends.
        SpriteRenderer renderer = (SpriteRenderer) group[0];
        renderer.updateBounds();
        cursor.set(renderer.getBounds());
        renderer.getRegion(tween);
    }

    public final SceneNode getSlot(int slot) {
        return children4[slot];
    }

    protected final int childCount() {
        return children4.length;
    }

    protected final Box3 getCursor() {
        return cursor;
    }

    public SceneNode build(ImageData data,
            ImageFragment locked, ImageFragment filling, ImageFragment filled,
            int childCount) {
        WidgetFactory factory = (WidgetFactory) getRoot();
        float depth = factory.getScale(1);
        SceneNode result = factory.createGroup(childCount);
        SceneNode[] childList = new SceneNode[childCount];
        for (int i = 0; i < childCount; ++i) {
            SceneNode slot = factory.createContainer(6, false);
            slot.setFlags(2, 128);
            if (locked != null) {
                slot.addChild(factory.createSprite(data, locked, depth));
            }

            SceneNode instance = factory.createSprite(data, filling, depth);
            instance.setShown(false);
            slot.addChild(instance);
            childList[i] = instance;

            if (filled != null) {
                slot.addChild(factory.createSprite(data, filled, depth));
            }

            // Containers go into the group at slotIndex(i), so a subclass reordering through
            // mirrorIndex changes placement only, not slot numbering.
            result.setChild(slotIndex(i), slot);
        }
        setSlots(childList);
        return result;
    }

    public void update(ScoreCounterScene counter, ThresholdLevel policy, int value) {
        int step = policy.findThresholdRank(value, progress);
        int index = counter.getIndex();
        // Integer.MIN_VALUE in the counter means no slot reached yet; each pass reaches the next
        // slot until the index catches up with the rank. Example: rank 2 from a fresh counter
        // reports slots 0, 1 and 2; rank -1 reports none.
        while (step != -1 && (index == Integer.MIN_VALUE || index < step)) {
            if (index == Integer.MIN_VALUE) {
                index = 0;
            } else {
                ++index;
            }
            counter.updateIndex(index, getSlot(index));
            onSlotReached(index);
        }

        applyProgress(step, progress[0]);
    }

    public final void applyProgress(ScoreCounterScene counter, ThresholdLevel policy, int value) {
        update(counter, policy, value);
    }

    protected void applyProgress(int step, float progress) {
        int last = children4.length;
        for (int i = 0; i < last; ++i) {
            float value = 0;
            // Rank -1 puts the fraction on slot 0 only; otherwise slots up to the rank get 1 and
            // the next gets the fraction. Example: 4 slots, rank 1, fraction 0.4 give 1, 1, 0.4,
            // 0.
            if (step == -1) {
                value = i == 0 ? progress : 0;
            } else {
                if (i <= step) {
                    value = 1;
                } else if (i == step + 1) {
                    value = progress;
                }
            }
            applySlot(i, value);
        }
    }

    protected void applySlot(int index, float value) {
        SceneNode slot = getSlot(index);
        // Masked slots show as soon as they have any fill and interpolate between the stored
        // region and bounds; others show only at full fill. No path here hides a slot.
        if (isMasked(index)) {
            if (value > 0 && !slot.hasFlag(1024)) {
                slot.setShown(true);
            }
            ((SpriteRenderer) slot).interpolate(tween, getCursor(), value);
        } else {
            if (value == 1 && !slot.hasFlag(1024)) {
                slot.setShown(true);
            }
        }
    }

    protected void onSlotReached(int index) {
        onIndexChanged(index);
    }

    /**
     * Hook for subclasses, run when the progress reaches a slot.
     */
    protected void onIndexChanged(int index) {
    }

    protected int slotIndex(int slot) {
        return mirrorIndex(slot);
    }

    /**
     * Child index of the given slot; subclasses may reorder the slots.
     */
    protected int mirrorIndex(int slot) {
        return slot;
    }

    @Override
    protected void layout(Box3 bounds) {
        SceneNode instance = getSlot(0);
        SceneNode root = getContent();
        Box3 face = instance.getBounds();
        int size = childCount();
        float hor = face.getWidth();
        // Total span between the first and last centres. Example: width 10 and 4 slots give offset
        // 30 and x positions -15, -5, 5, 15.
        float offset = hor * (size - 1);
        for (int i = 0; i < size; ++i) {
            root.getChildSlot(slotIndex(i)).getPaint().setPosition(-offset / 2.0f + i * hor, 0, 0);
        }
    }

}
