/*
 * A two-legged Walker built without an exhaust effect. Two sub-parts are linked to the body by
 * target behaviours at (-1, -0.5) and (1, -0.5). An optional trailer actor is linked at (0, 0.75)
 * with both limits set to 0. Walker.setTarget connects the legs because they sit in its attachment
 * list. The trailer is not in that list, so this class's setTarget connects it itself.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;

public class Biped extends Walker
{
        private Actor trailer;

        public Biped(final Biped other)
        {
                super(other);

                // The trailer is deep-copied through ObjectCopier, so a copy does not share the
                // source's trailer actor.
                this.trailer = (Actor)ObjectCopier.copyOf(other.trailer);
        }

        public Biped(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner gunner, final Actor trailer)
        {
                // Passing false skips initExhaust, so exhaustEffect stays null and
                // Walker.notifyDamage never drives an exhaust for this type.
                super(level, x, y, display, gunner, false);

                BehaviorFactory factory = getPhysicsWorld();
                RigidBody source = getRigidBody();

                // createSubPart registers each leg in Walker's attachments, which Walker.setTarget
                // later connects to the primary part.
                Actor left = createSubPart(28);
                Actor right = createSubPart(28);

                factory.createTargetBehavior(
                    source, 
                    left.getRigidBody(),
                    -1.0f,
                    -0.5f
                );

                factory.createTargetBehavior(
                    source,
                    right.getRigidBody(),
                    1.0f, 
                    -0.5f
                );

                if (trailer != null)
                {
                        // The trailer is assigned only when given. When it is null, the field
                        // stays null and setTarget skips it.
                        this.trailer = trailer;

                        TargetBehavior tA = factory.createTargetBehavior(
                            source,
                            this.trailer.getRigidBody(),
                            0.0f,
                            0.75f
                        );
                        tA.setLimits(0.0f, 0.0f);
                }
        }
    
        @Override
        public Object copy()
        {
                return new Biped(this);
        }

        @Override
        protected void setTarget(final Body b)
        {
                super.setTarget(b);

                // super.setTarget has already connected the attached legs. The trailer is
                // connected afterwards, and only when a target body is set.
                if (b != null)
                {
                        BuoyantEntity source = getOwner();
                        SceneNode body = source.getPrimaryPart();

                        if (trailer != null)
                                source.connectBodies(body, trailer);
                }
        }
}
