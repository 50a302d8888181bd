/*
 * Builds a jointed body on top of a Walker. Two arms hang from the main body at fixed angles, and
 * each arm carries a hand. A head joint on the main body carries a two-segment chain, and an
 * exhaust is added last. The head joint is kept in a field so that each depth change can clamp its
 * step after the Walker's own handling runs.
 */
package com.galnerio.astro.level;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;

public class Ragdoll extends Walker {
    /**
     * Set only by the full constructor. Copies made with the copy constructor leave it null, which
     * is why onDepthChanged checks it.
     */
    private TargetBehavior tailJoint;



    public Ragdoll(AstroLevel level, int type, int variant, DisplayParams p, Gunner target) {
        super(level, type, variant, p, target);

        BehaviorFactory f = getBehaviorFactory();
        RigidBody dad = getBody();
        Actor leftArm = createMainPart(10);
        Actor rightArm = createMainPart(10);
        TargetBehavior b;

        // The lower and upper limits are equal, so each arm is pinned at one angle: π/2 − π/4 =
        // π/4 for the left arm and π/2 + π/4 = 3π/4 for the right.
        f.createTargetBehavior(dad, leftArm.getBody(), -0.75f,-1.5f)
                .setLimits((float) Math.PI/2 - (float) Math.PI/4, (float) Math.PI/2 - (float) Math.PI/4);
        f.createTargetBehavior(dad, rightArm.getBody(), 0.75f,-1.5f)
                .setLimits((float) Math.PI/2 + (float) Math.PI/4, (float) Math.PI/2 + (float) Math.PI/4);


        Actor leftHand = createSubPart(27);
        Actor rightHand = createSubPart(27);
        Actor head = createMainPart(12);
        f.createTargetBehavior(leftArm.getBody(), leftHand.getBody(), -2.25f,0);
        f.createTargetBehavior(rightArm.getBody(), rightHand.getBody(), -2.25f,0);

        // The head may swing only between −π/4 and −π/32, and it gets a motor through setMotion.
        b = f.createTargetBehavior(dad, head.getBody(), -0.75f,-0f);
        b.setLimits(-(float) Math.PI/4, -(float) Math.PI/32);
        b.setMotion((float) Math.PI/2, 175, 1);
        tailJoint = b;

        Actor midArm = createMainPart(11);
        Actor joint = createMainPart(18);
        // Equal limits fix each chain segment at 1.1780972 rad, which is 3π/8. The next joint uses
        // the same value with the opposite sign.
        f.createTargetBehavior(head.getBody(), midArm.getBody(), -3f,-0f).setLimits(1.1780972f, 1.1780972f);
        f.createTargetBehavior(midArm.getBody(), joint.getBody(), -2.5f,-0f).setLimits(-1.1780972f, -1.1780972f);


        addExhaust(0.2f,-0.9f,-0.15707964f);
    }


    public Ragdoll(Ragdoll other) {
        super(other);
    }


    @Override
    public Object copy() {
        return new Ragdoll(this);
    }


    @Override
    protected void onDepthChanged(int mask) {
        super.onDepthChanged(mask);

        // Guards copies, whose joint field is never assigned.
        if (tailJoint != null) {
            tailJoint.clampStep();
        }
    }

}
