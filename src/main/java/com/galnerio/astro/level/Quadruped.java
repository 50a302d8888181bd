/*
 * A Walker with three sub-parts (28) linked to the body at x = -1.35, 0 and 1.35, all at y =
 * -1.75. It also has a tail main part (12) at (0, 1.75) whose target behaviour is limited to
 * -1.1780972 through -0.3926991. All four parts go through createPart, so Walker.setTarget
 * connects them, and the copy constructor adds no state.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.DisplayParams;

public class Quadruped extends Walker
{
        public Quadruped(final Quadruped other)
        {
                super(other);
        }

        public Quadruped(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner gunner)
        {
                super(level, x, y, display, gunner);

                BehaviorFactory factory = getPhysicsWorld();
                RigidBody source = getRigidBody();

                Actor leftFront = createSubPart(28);
                Actor middleBack = createSubPart(28);
                Actor rightFront = createSubPart(28);

                // createMainPart uses type 20006 rather than the sub-part type, but still
                // registers the tail in attachments.
                Actor tail = createMainPart(12);

                factory.createTargetBehavior(
                    source, 
                    leftFront.getRigidBody(),
                    -1.35f,
                    -1.75f
                );

                factory.createTargetBehavior(
                    source,
                    middleBack.getRigidBody(),
                    0.0f,
                    -1.75f
                );

                factory.createTargetBehavior(
                    source,
                    rightFront.getRigidBody(),
                    1.35f, 
                    -1.75f
                );

                TargetBehavior tA = factory.createTargetBehavior(
                    source, 
                    tail.getRigidBody(),
                    -0.0f,
                    1.75f
                );
                // Only the tail joint is limited. The three leg joints are left without limits.
                tA.setLimits(-1.1780972f, -0.3926991f);

                // A single exhaust at the gunner's origin, tilted by -0.2617994.
                addExhaust(0, 0, -0.2617994f);
        }

        @Override
        public Object copy()
        {
                return new Quadruped(this);
        }
}
