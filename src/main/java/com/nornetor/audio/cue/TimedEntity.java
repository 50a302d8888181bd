/*
 * Gives a base for launchable entities that alternate between states 100 and 101 on a timer while
 * active. In state 100 the timer counts down by each step's dtms. When it reaches zero, a duration
 * is looked up for the component's slot and the entity enters state 101. There that duration is
 * compared with the state time, and the entity then returns to 100 with a 5000 countdown. onEvent
 * and setSuspended reset this cycle, and onAttach moves the entity to state 2, outside the cycle.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.SceneNode;

public abstract class TimedEntity extends Actor implements LaunchListener {
    /**
     * One-element output buffer shared by every instance for lookupById; it is read right after
     * the call.
     */
    private static final int out[] = new int[1];

    /**
     * Set by setSuspended; while true the timer cycle does not advance.
     */
    private boolean suspended;
    /**
     * Milliseconds left in state 100, or the duration to hold in state 101.
     */
    private int timer;

    public TimedEntity(GameEntityFactory factory,
                       int col, int row,
                       DisplayParams params,
                       SceneNode transform) {
        super(factory, col, row, params, transform);
    }

    public TimedEntity(Actor base) {
        super(base);
    }

    protected final Component getTimerComponent() {
        return (Component)getComponent();
    }

    @Override
    protected void onDepthChanged(int dtms) {
        super.onDepthChanged(dtms);
        // Runs only when the owner lacks flag 16777216, the state is 100 or 101, and the entity is
        // not suspended.
        if (!getOwner().hasAnyFlag(16777216) && isActive() && !suspended) {
            if (state == 101) {
                if (getStateTime() >= timer) {
                    setState(100);
                    timer = 5000;
                }
            } else if (timer > 0) {
                timer -= dtms;
                // Clamped so the next step sees exactly 0: timer 10 with dtms 16 becomes 0, not
                // -6.
                if (timer < 0) timer = 0;
            } else {
                Slot slot = getTimerComponent().getTag();
                // With no slot or an index of -1, the entity stays in state 100 with the timer at
                // 0, so this check repeats on every step.
                if (slot != null
                &&  slot.index != -1) {
                    getOwner().getProgress().lookupById(slot.index,
                                     2,false, out);
                    timer = out[0];
                    setState(101);
                }
            }
        }
    }

    @Override
    public void onEvent(Launcher launcher,
                        Actor dest,
                        boolean incoming) {
        if (incoming) {
            setState(100);
            // The countdown before the first lookup.
            timer = 2000;
        } else {
            getOwner().getProgress().clear();
            setState(0);
        }
    }

    @Override
    public void setSuspended(Launcher launcher,
                             Actor dest,
                             boolean incoming) {
        this.suspended = incoming;
        if (incoming) {
            getOwner().getProgress().clear();
        } else {
            timer = 2000;
        }
        // Whether suspending or resuming, the entity ends in state 100.
        if (state != 100) {
            setState(100);
        }
    }

    @Override
    public void onAttach(Launcher launcher,
                            Actor dest,
                            Vector3 velocity,
                            float strength) {
        setSelected(true);
        setState(2);
    }

    @Override
    public void onLaunch(Launcher launcher) {
    }

    @Override
    public void onCollide(Launcher launcher, Actor actor) {
    }

    public final boolean isActive() {
        return state == 100
        ||     state == 101;
    }

    /**
     * Turns the body to face the direction (dx, dy): its angular speed is set to close the angle
     * within this step of dtms, at most maxTurn radians per second either way.
     */
    protected final void steerTowards(float dx, float dy, float maxTurn, int dtms) {
        // Skips zero-length steps, which would divide by zero, and a zero direction, which has no
        // angle to face.
        if (dtms > 0 && (dx != 0 || dy != 0)) {
            float angle = MathUtil.wrapAngle(getMatrix().getRotation(2));
            float target = MathUtil.wrapAngle((float) Math.atan2(dy, dx));
            // The angle gap per millisecond times 1000 gives radians per second: a gap of 0.5 over
            // 20 ms asks for 25, which is then clamped to maxTurn.
            float speed = MathUtil.angleDiff(angle, target) * 1000f / dtms;
            getRigidBody().setSpeed(Math.max(-maxTurn, Math.min(maxTurn, speed)));
        }
    }
}
