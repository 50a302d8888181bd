/*
 * A two-legged Walker whose legs sit at 2.5 body radii either side of the body and have motorised,
 * limited joints. Both joints are kept in fields so onDepthChanged can call clampStep on each
 * every update. The copy constructor does not set those fields, so in copies they stay null and
 * the null checks skip them.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;

public class Lander extends Walker
{
        /**
         * Set only by the full constructor. The copy constructor leaves both joints null.
         */
        private TargetBehavior leftJoint;
        private TargetBehavior rightJoint;

        public Lander(final Lander other)
        {
                super(other);
        }

        public Lander(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner gunner)
        {
                super(level, x, y, display, gunner);

                BehaviorFactory factory = getPhysicsWorld();
                RigidBody source = getRigidBody();

                Actor leftLeg = createSubPart(16);
                Actor rightLeg = createSubPart(16);

                // For example, an owner radius of 2 places the left leg at x = -5 and the right
                // leg at x = 5.
                TargetBehavior lA = factory.createTargetBehavior(
                    source, 
                    leftLeg.getRigidBody(), 
                    -(getOwner()).getRadius() * 2.5f,
                    0.0f
                );
                // The left joint ranges from -1.2566371 to 0.
                lA.setLimits(-1.2566371f, 0.0f);
                // Both motors get 1.5707964 and 100. The last argument is 1 for the left leg and 0
                // for the right.
                lA.setMotor(1.5707964f, 100f, 1);
                leftJoint = lA;

                TargetBehavior rA = factory.createTargetBehavior(
                    source,
                    rightLeg.getRigidBody(),
                    (getOwner()).getRadius() * 2.5f, 
                    0.0f
                );
                // The right joint ranges over the same 1.2566371 width, but starting at
                // -3.1415927.
                rA.setLimits(-3.1415927f, -3.1415927f + 1.2566371f);
                rA.setMotor(1.5707964f, 100f, 0);
                rightJoint = rA;

                // One exhaust at (0, -1) with angle -0.2617994.
                addExhaust(0, -1, -0.2617994f);
        }

        @Override
        public Object copy()
        {
                return new Lander(this);
        }

        @Override
        protected void onDepthChanged(int deltaTime)
        {
                super.onDepthChanged(deltaTime);

                // Each joint is clamped after super's update, including the exhaust update in
                // Walker.
                if (leftJoint != null)
                    leftJoint.clampStep();
                if (rightJoint != null)
                    rightJoint.clampStep();
        }
}
