/*
 * Drives an entity's axis-2 transform value directly from accumulated time instead of from a body
 * velocity. Without a range, the angle grows without limit from the value found on the first
 * update. With a range, it sweeps back and forth between the two ends, linearly or by cosine
 * easing when pingPong is set.
 */
package com.nornetor.c.l.effect;


import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.matrix.Transform;

/**
 * This effect group rotates, using a setter rather than velocity.
 */
public class RotateTransformAction extends ComponentBase {

    private float speed = 0.3926991f; // rotation amount in radians
    /**
     * Float.MAX_VALUE marks the range and the base offset as unset.
     */
    private float rangeStart = Float.MAX_VALUE;
    private float rangeEnd = Float.MAX_VALUE;
    private float baseOffset = Float.MAX_VALUE;
    private boolean pingPong;
    private int elapsed;

    public RotateTransformAction() {
        super("ROTATE_TRANSFORM");
    }

    public RotateTransformAction(RotateTransformAction s) {
        super(s);
        this.speed = s.speed;
        this.rangeStart = s.rangeStart;
        this.rangeEnd = s.rangeEnd;
        this.baseOffset = s.baseOffset;
        this.pingPong = s.pingPong;
        this.elapsed = s.elapsed;
    }

    @Override
    public Object copy() {
        return new RotateTransformAction(this);
    }

    public void setSpeed(float radiansPerSecond) {
        this.speed = radiansPerSecond;
    }

    public void setRange(float start, float end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public void setPingPong(boolean enable) {
        this.pingPong = enable;
    }

    @Override
    public void onIndexChanged(int index) {
        super.onIndexChanged(index);
        Entity owner = getOwner();
        if (owner.getOwner() != null) {
            Transform out = owner.ensurePaint();

            if (baseOffset == Float.MAX_VALUE) {
                baseOffset = out.getAxisScale(2);
            }

            // index is added as elapsed time and divided by 1000, so it is treated as milliseconds
            // and speed as radians per second.
            elapsed += index;
            float angle = elapsed / 1000f * speed;
            if (rangeStart != Float.MAX_VALUE) {
                float range = rangeEnd - rangeStart;
                float ratio = angle / range;
                int loop = (int) ratio;
                // Worked case: speed 1, range 0 to 2 and elapsed 3000 give angle 3, ratio 1.5,
                // loop 1 and remainder 0.5; loop is odd, so the linear result is 2 - 0.5 * 2 = 1.
                ratio -= loop;

                if ((loop % 2) == 0) {
                    // forward
                    if (pingPong) {
                        angle = MathUtil.cosineInterp(rangeStart, rangeEnd, ratio);
                    } else {
                        angle = rangeStart + (ratio * range);
                    }
                } else {
                    // backward
                    if (pingPong) {
                        angle = MathUtil.cosineInterp(rangeStart, rangeEnd, 1.0f - ratio);
                    } else {
                        angle = rangeEnd - (ratio * range);
                    }
                }
            } else {
                // Only the unranged mode adds the captured base offset; a ranged sweep sets
                // absolute values.
                angle += baseOffset;
            }
            out.setAxisScale(2, angle);
        }
    }

}
