/*
 * Animation channel list that switches an object between a base state and an alternate state on a
 * timer. Each evaluate adds the ticks elapsed since the last call. While charge builds to 300, the
 * object is left in the alternate state; at 300 it is set to the base state and the idle time
 * restarts. After more than 2000 idle ticks, each call has a 1-in-50 chance of switching back to
 * the alternate state and restarting the charge. addChannel decides which nodes qualify.
 */
package com.galnerio.fling.game;

import com.nornetor.c.n.anim.AnimChannelList;
import com.nornetor.c.n.anim.AnimSampler;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.Renderable;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.scene.shape.ShapeHolder;

public class Trigger extends AnimChannelList {
    private int charge;
    private int idleTime = MathUtil.nextInt(2000);
    /**
     * MIN_VALUE marks that no tick has been seen, so the first call counts zero elapsed time.
     */
    private int lastTick = Integer.MIN_VALUE;

    private int channel;
    private int altChannel;

    public Trigger(int channel, int altChannel) {
        this.channel = channel;
        this.altChannel = altChannel;
    }

    public Trigger(Trigger other) {
        // Charge, idle time and last tick are not copied, so a copy begins its cycle from the
        // start.
        super(other);
        channel = other.channel;
        altChannel = other.altChannel;
    }

    public Trigger() {
        this(0,0);
    }


    @Override
    public Object copy() {
        return new Trigger(this);
    }



    @Override
    public int evaluate(AnimSampler s, int tick) {

        int result = super.evaluate(s, tick);
        int elapsed;
        if (lastTick == Integer.MIN_VALUE) {
            elapsed = 0;
        } else {
            elapsed = tick - lastTick;
        }

        // For example, with calls at ticks 0, 100, 250 and 400, charge goes 0, 100, 250, then
        // reaches 400, which clamps to 300 and sets the base state.
        if (charge < 300) {
            charge += elapsed;
            if (charge >= 300) {
                charge = 300;
                applyToggle(s, false);
                idleTime = 0;
            }
        } else if (idleTime <= 2000 || MathUtil.nextInt(50) != 0) {
            idleTime += elapsed;
        } else {
            applyToggle(s, true);
            charge = 0;
        }

        lastTick = tick;

        return result;
    }


    /** @see Trigger#evaluate(AnimSampler,int) */
    private void applyToggle(AnimSampler s, boolean foreground) {
        if (s instanceof Switchable) {
            ((Switchable) s).setActive(foreground);
        } else {
            // A sampler that is neither Switchable nor SwappableEntity makes this cast throw.
            SceneNode g = ((SwappableEntity) s).getNode();
            Renderable r = null;
            if (g instanceof Renderable) {
                r = (Renderable) g;
            } else {
                if (g.getChildCount() > 0) {
                    // Falls back to the first child when the node itself cannot show frames.
                    g = g.getChildSlot(0);
                    if (g != null && g instanceof Renderable) {
                        r = (Renderable) g;
                    }
                }
            }

            if (r != null) {
                int frameCount = r.getWidth();
                // A renderable whose width is 1 always shows the base channel.
                if (foreground && frameCount != 1) {
                    // The alternate offset is chosen on first use: 1 when the width is 2,
                    // otherwise 2. It is then kept for later toggles.
                    if (altChannel == 0) {
                        if (frameCount == 2) {
                            altChannel = 1;
                        } else {
                            altChannel = 2;
                        }
                    }
                    r.setFrame(channel + altChannel);
                } else {
                    r.setFrame(channel);
                }
            }
        }
    }


    /**    Check if an object should have an animation channel. */
    public static boolean addChannel(SceneNode g) {
        boolean result;
        if (g instanceof Switchable) {
            result = true;
        } else if (g instanceof Actor && ! (((SwappableEntity) g).getNode() instanceof Switchable)) {
            ShapeDef d = (ShapeDef) ((ShapeHolder) g).getShape();
            if (d != null) {
                ImageFragment frag = d.getFragment();
                if (frag != null && frag.getFrameCount() > 1) {
                    // Requires a multi-frame fragment and, in addition, either flag 67108864 or
                    // type id 20011.
                    result = g.hasFlag(67108864) || g.getTypeId() == 20011;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

}
