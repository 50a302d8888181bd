/*
 * Booster that squashes and stretches its node's paint transform with a decaying sine wave while
 * in state 100. The timeout set in the constructor fixes both the total duration and the pulse
 * period.
 */
package com.galnerio.fling.game;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.audio.cue.Booster;
import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

public class PulsingSprite extends Booster {
    private int frameCount = 3;

    private float amplitude = 0.1f;

    public PulsingSprite(PulsingSprite other) {
        super(other);
    }

    public PulsingSprite(GameWorldScreen world, int type, int variant, DisplayParams p, SceneNode owner) {
        super(world, type, variant, p, owner);
        // 3 × 1000 / 4 = 750, which gives three pulses of 250 each.
        setTimeout(frameCount * 1000/4);
    }

    @Override
    public Object copy() {
        return new PulsingSprite(this);
    }

    @Override
    public void onDepthChanged(int oldFlags) {
        super.onDepthChanged(oldFlags);
        switch(state) {
        case 100: {
            SceneNode g = getNode();
            Box3 bounds = g.getPath();
            int timeout = getTimeout();
            // Integer division, so the timeout must be at least frameCount or the modulo below
            // divides by zero.
            int period = timeout / frameCount;
            int time = getStateTime();
            int cycle = time % period;
            float pos = (float) cycle / period;
            // The envelope falls linearly from 0.1 at time 0 to 0 at the timeout. For example,
            // time 375 of 750 gives 0.05.
            float env = (1 - (float) time/timeout) * amplitude;
            // The π phase makes the wave start downward: at pos 0.25 the sine is −1, so osc =
            // −env.
            float osc = (float) Math.sin(pos*2*(float) Math.PI+(float) Math.PI) * env;
            // The horizontal scale moves opposite to the vertical one, weighted by height over
            // width.
            float hball = -osc * bounds.getHeight()/bounds.getWidth();

            float ybase = bounds.minY*0.7f;

            Transform m = g.ensurePaint();
            Transform t = m.acquire(1);
            t.resetIdentity();

            // The opposite translations by ybase around the scale anchor the pulse at a height
            // derived from bounds.minY rather than at the origin.
            t.translateBy(1, 0, -ybase, 0);
            t.scaleBy(1, 1+hball, 1+osc, 1);
            t.translateBy(1, 0, ybase, 0);

            m.applyFrom(t);
            // Returns the temporary transform taken with acquire(1).
            m.release(1);
            break;
        }
        default:
            break;
        }
    }
}
