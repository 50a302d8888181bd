package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.TrackList;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.Transform;

/**
 * Holds a transform, offsets and left and right track lists that never change after construction.
 */
public class Frame {
    private final Transform transform;
    private final float offsetX;
    private final float offsetY;
    private final TrackList left, right;

    public Frame(Transform transform,
                 float offsetX, float offsetY,
                 TrackList left, TrackList right) {
        this.transform = transform;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.left = left;
        this.right = right;
    }

    public final Transform getTransform() {
        return transform;
    }

    public final float getOffsetX() {
        return offsetX;
    }

    public final float getOffsetY() {
        return offsetY;
    }

    public final TrackList getLeft() {
        return left;
    }

    public final TrackList getRight() {
        return right;
    }

    // The names the building and the level read.

    /** The front track list, laid out by the width. */
    public final TrackList getTrackList() {
        return left;
    }

    /** The back track list, laid out by the height. */
    public final TrackList getOverlay() {
        return right;
    }

    /** The front track list, which the front sprite renderer lays out. */
    public final TrackList getWidth() {
        return left;
    }

    /** The back track list, which the back carousel lays out. */
    public final TrackList getHeight() {
        return right;
    }

    /**
     * For example, scale 2 with zoom 1 gives axis factors 0.5 and -0.5 and a y shift of 2000; a
     * zero scale or zoom makes the factors infinite.
     */
    public static Transform createTransform(float scale,
                                            float offX,
                                            float offY,
                                            float zoomX,
                                            float zoomY) {
        Matrix4 mat4 = new Matrix4();
        mat4.translateBy(1, -offX,
                            -offY,
                         0);
        mat4.translateBy(1,0,
                1000f*scale,
                         0);
        // Negative Y scale flips the vertical axis.
        mat4.scaleBy(1,1f/(scale*zoomX),
                       1f/(-scale*zoomY),
                         1f);
       return mat4;
    }
}
