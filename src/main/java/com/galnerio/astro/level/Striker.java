/*
 * A Walker with three legs (28) at x = -1.35, 0 and 1.35, all at y = -2.05, and one arm (16) at
 * three body radii to the left. The arm's joint is limited and motorised, and is kept so
 * onDepthChanged can call clampStep on it every update. The walker has two exhausts. Copies leave
 * armJoint null, so the null check skips the clamp for them.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;

public class Striker extends Walker
{
        private TargetBehavior armJoint;

        public Striker(final Striker other)
        {
                super(other);
        }

        public Striker(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner gunner)
        {
                super(level, x, y, display, gunner);

                BehaviorFactory factory = getPhysicsWorld();
                RigidBody source = getRigidBody();

                Actor leftLeg = createSubPart(28);
                Actor middleLeg = createSubPart(28);
                Actor rightLeg = createSubPart(28);

                Actor leftArm = createSubPart(16);

                factory.createTargetBehavior(
                    source, 
                    leftLeg.getRigidBody(), 
                    -1.35f,
                    -2.05f
                );

                factory.createTargetBehavior(
                    source,
                    middleLeg.getRigidBody(),
                    0.0f,
                    -2.05f
                );

                factory.createTargetBehavior(
                    source,
                    rightLeg.getRigidBody(),
                    1.35f, 
                    -2.05f
                );

                // For example, an owner radius of 2 puts the arm's attachment at x = -6, y =
                // -0.75.
                TargetBehavior lA = factory.createTargetBehavior(
                    source, 
                    leftArm.getRigidBody(), 
                    -(getOwner()).getRadius() * 3.0f,
                    -0.75f
                );
                // The arm ranges from -1.5707964 to 0, and its motor uses the same arguments as
                // Lander's left leg.
                lA.setLimits(-1.5707964f, 0.0f);
                lA.setMotor(1.5707964f, 100f, 1);
                armJoint = lA;

                // The two exhausts share the angle -0.15707964 and differ only in position. The
                // second one turns gunner slot 0 into a group.
                addExhaust(0.5f, -0.5f, -0.15707964f);
                addExhaust(0.8f, -1.0f, -0.15707964f);
        }

        @Override
        public Object copy()
        {
                return new Striker(this);
        }

        @Override
        protected void onDepthChanged(int deltaTime)
        {
                super.onDepthChanged(deltaTime);

                // The clamp runs after Walker's exhaust update, and only for instances built by
                // the full constructor.
                if (this.armJoint != null)
                        this.armJoint.clampStep();
        }
}
