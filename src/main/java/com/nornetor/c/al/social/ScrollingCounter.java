/*
 * Value widget that groups attached nodes into frames. index points at the newest frame; advance
 * adds a frame and moves index to it, and appendItem, visit and setValue all add to that frame.
 * setValue starts a fresh frame when the current one is not empty, then adds a rotation node about
 * the z axis by the value.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.scene.nodes.Alignment;
import com.nornetor.core.scene.nodes.FrameNode;
import com.nornetor.core.scene.nodes.RotationNode;
import com.nornetor.ui.list.ValueWidget;

public class ScrollingCounter extends ValueWidget {
    /**
     * Starts at -1 so the constructor's advance makes frame 0 the newest.
     */
    private int index = -1;
    private float step;
    private int count = 4;
    private boolean updating;
    private int marginAxis;
    private float marginBefore;
    private float marginAfter;

    public ScrollingCounter(SocialSoundPanel factory) {
        super(factory, 505, 0);
        // Margins and spacing are stored before advance so the first frame is built with them.
        setMargins(0, 8, 8);
        setSpacing(16);
        setFlags(2, 128);
        advance();
    }

    /**
     * Stores the margins before and after the frames along the given axis, as FrameNode does.
     */
    public void setMargins(int axis, float before, float after) {
        marginAxis = axis;
        marginBefore = before;
        marginAfter = after;
    }

    /**
     * The spacing of a counter is the step of its frames.
     */
    @Override
    public void setSpacing(float value) {
        step = value;
    }

    @Override
    protected void layout(Box3 bounds) {
        // With no children layout does nothing.
        if (children != null) {
            Alignment.align(children, Vector3.ZERO, 1, Float.NEGATIVE_INFINITY,
                    getBounds().getHeight(), 4,
                    Float.NEGATIVE_INFINITY);
        }
    }

    @Override
    public SceneNode setChild(int i, SceneNode instance) {
        return super.setChild(i, instance);
    }

    @Override
    public void advance() {
        // The flag is true only during addChild.
        updating = true;
        addChild(buildFrame());
        updating = false;
        index++;
    }

    protected SceneNode buildFrame() {
        FrameNode frame = (FrameNode) getRoot().create(23);
        frame.setMargins(marginAxis, marginBefore, marginAfter);
        // Each frame is configured with the current step and a count of 4.
        frame.configure(0, step, count);
        return frame;
    }

    protected final FrameNode getFrame(int index) {
        return ((FrameNode) getChildSlot(index));
    }

    /**
     * Each attached value goes into the newest frame.
     */
    @Override
    public void visit(SceneNode child) {
        appendItem(child);
    }

    /**
     * After a value is attached, the next one starts a new frame.
     */
    @Override
    public void refreshValue() {
        advance();
    }

    @Override
    public void appendItem(SceneNode instance) {
        getFrame(index).addChild(instance);

    }

    @Override
    public void setValue(float value) {
        // Example: values 0.5 then 1.0 end up in two separate frames, since the first leaves its
        // frame non-empty.
        if (getFrame(index).getChildCount() > 0) {
            advance();
        }
        RotationNode rb = (RotationNode) getRoot().create(28);
        rb.setRotation(0, 0, 1, value);
        appendItem(rb);
    }
}
