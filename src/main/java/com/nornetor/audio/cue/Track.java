package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.ViewMetrics;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.LineSegment3D;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;
import com.nornetor.render.node.PerspectiveCamera;

public class Track extends ViewMetrics {
    private Vector3 start, end;
    /**
     * Negative infinity means there is no cap, and the y blend in constrainPosition is skipped.
     */
    private float speedCap = Float.NEGATIVE_INFINITY;
    /**
     * Height of the ground top; the box reaches getBottom() below it.
     */
    private float heightOffset;

    public Track(Rectangle box,
                       float viewport,
                       float offsetY) {
        super(box, viewport, offsetY);
    }

    /**
     * Copies are stored with start.x <= end.x; when x is equal, b becomes the start.
     */
    public final void setSegment(Vector3 a, Vector3 b) {
        if (a.x < b.x) {
            start = new Vector3(a);
            end = new Vector3(b);
        } else {
            start = new Vector3(b);
            end = new Vector3(a);
        }
        // offsetY is only ever lowered, to the segment's lower relative height.
        float minZ = Math.min(toRelativeHeight(start.z), toRelativeHeight(end.z));
        if (minZ < getOffsetY()) setOffsetY(minZ);
    }

    public final Vector3 getStart() {
        return start;
    }

    public final Vector3 getEnd() {
        return end;
    }

    public final void setSpeedCap(float speedCap) {
        this.speedCap = speedCap;
    }

    public boolean constrain(Vector3 target,
                             boolean allowTrack,
                             boolean top,
                             boolean bottom,
                             boolean wide) {
        float oldZ = target.z;
        // The first pass's result is passed as bottom to the second pass.
        boolean firstResult = constrainPosition(target, allowTrack, top, bottom, wide);
        // Repeat once when the height changed, since the limits depend on it.
        return oldZ != target.z
        ? constrainPosition(target, allowTrack, top, firstResult, wide)
        : firstResult;
    }

    private boolean constrainPosition(Vector3 target,
                                      boolean allowTrack,
                                      boolean top,
                                      boolean bottom,
                                      boolean wide) {
        Rectangle m_body = getBox();
        float offsetZ = getHeight();
        float offsetY = getOffsetY();
        float sceneZ = getFocalLength();
        // sceneY is half the extent at the target's height, so the x limits shrink by it on both
        // sides.
        float sceneY = 0.5f*PerspectiveCamera.computeExtent(target.z-offsetZ,getFov());
        float minX = m_body.minX +sceneY;
        float maxX = m_body.maxX -sceneY;
        float minZ = offsetZ + sceneZ;
        float maxZ;
        // Without wide, maxZ equals minZ, so height is pinned to the top unless the track lowers
        // it.
        if (wide) maxZ = offsetZ + getScale();
        else      maxZ = minZ;
        // A track end inside the limits narrows them to the segment.
        if (allowTrack && start != null) {
            if (start.x >=  minX && start.x <= maxX) minX = start.x;
            if (end.x   >=  minX) {
                if (end.x <= maxX) maxX = end.x;
            } else {
                // f is 1 at the box centre and 0 at the left edge; x moves from end.x toward the
                // centre as height rises.
                float f = 1f - ((m_body.getCenterX()- end.x)/(m_body.getWidth()/2f));
                float maxAlmost = f * sceneZ;
                float almost0 = end.x;
                float almost1 = m_body.getCenterX();
                // If minZ equals maxAlmost, this divides by zero.
                float t = (target.z-maxAlmost)/(minZ-maxAlmost);
                target.x = MathUtil.lerp(almost0, almost1, t);
            }
        }
        // This clamp runs last and can override the interpolated x.
        target.x = MathUtil.clampFloat(target.x, minX, maxX);
        if (allowTrack && start != null) {
            float t = getFraction(target.x);
            target.y = MathUtil.lerp(start.y, end.y, t);
            float otherZ = MathUtil.lerp(start.z, end.z, t);
            // allowTrack is true here, so the lowest height is chosen only when top is set and
            // bottom is not.
            float tryZ = top && (!allowTrack || !bottom)
                    ? offsetZ + offsetY
                    : otherZ;
            // bottom pins z to the track; otherwise z is clamped and bottom reports whether it
            // landed exactly on the track.
            if (allowTrack && bottom) target.z = tryZ;
            else {
                target.z = MathUtil.clampFloat(target.z, tryZ, maxZ);
                bottom = target.z == otherZ;
            }
        } else {
            if (allowTrack) {
                target.y = getRotation();
            }
            target.z = MathUtil.clampFloat(target.z, offsetZ+ offsetY, maxZ);
        }
        if (allowTrack && start != null && speedCap != Float.NEGATIVE_INFINITY) {
            // t maps height to 0 at offsetY and 1 at sceneZ, and t0 is the track's highest point;
            // for t0 0.5 and t 0.75, y moves halfway to the cap. This needs a segment set, because
            // start and end are read.
            float t = (target.z-offsetZ-offsetY)/(sceneZ -offsetY);
            float t0= (Math.max(toRelativeHeight(start.z), toRelativeHeight(end.z)) -offsetY)
                        /(sceneZ - offsetY);
            // Above the track's top height, blend y towards the cap.
            if (t > t0) {
                target.y += (t-t0)*(speedCap-target.y)/(1f-t0);
            }
        }
        return bottom;
    }

    /**
     * The result is clamped to 0..1, and a segment with equal x gives 0.
     */
    public final float getFraction(float xAxis) {
        return start.x != end.x
        ? MathUtil.clampFloat((xAxis - start.x)/(end.x-start.x),0,1f)
        : 0f;
    }

    public final void setHeightOffset(float heightOffset) {
        this.heightOffset = heightOffset;
    }

    /** Height of the ground top. */
    public final float getTop() {
        return heightOffset;
    }

    /** Depth of the box below the ground top. */
    public final float getBottom() {
        return heightOffset - getBox().minY;
    }

    /** The y the view keeps when no segment is set; constrain reads it through getRotation. */
    public final void setStartY(float y) {
        setRotation(y);
    }

    /** Rest y of the view. */
    public final float getScaleX() {
        return getRotation();
    }

    /** Lowest height of the view: offsetY above the base height. */
    public final float getScaleY() {
        return getHeight() + getOffsetY();
    }

    /** The base height the view's height is measured from (GuidedLauncher's grab range grows with it). */
    public final float getOffset() {
        return getHeight();
    }

    /** Height span the view moves through, from offsetY up to the focal length. */
    public final float getRange() {
        return getFocalLength() - getOffsetY();
    }

    public final float getPeak() {
        return getFov();
    }

    public final float getMaxValue() {
        return getScale();
    }

    /** Scale of the box at depth z: 1 at the focal length. */
    public final float computeScale(float z) {
        return z / getFocalLength();
    }

    /** The segment from start to end, null before setSegment. */
    public final LineSegment3D getSegment() {
        if (start == null) return null;
        LineSegment3D seg = new LineSegment3D();
        seg.startX = start.x; seg.startY = start.y; seg.startZ = start.z;
        seg.endX = end.x; seg.endY = end.y; seg.endZ = end.z;
        return seg;
    }

    /**
     * Length along the segment matching a height above the base: 0 at the base and the whole
     * segment at the top of the range.
     */
    public final float projectFraction(float height) {
        float t = MathUtil.clampFloat(height / getRange(), 0, 1f);
        return t * Vector3.length(end.x - start.x, end.y - start.y, end.z - start.z);
    }

    public final float getFieldOfView() {
        return getFov();
    }
}
