/*
 * A six-legged Walker with an exhaust. It has a turret actor linked by a point behaviour with a
 * drive, and two arms chained body → upper arm (19) → lower arm (20) → hand (23) by target
 * behaviours. The right side's limits mirror the left's by negation. The turret is made directly
 * by the level rather than through createPart, so it is not in Walker's attachments. This class's
 * setTarget therefore aligns and connects it separately.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.simulation.BehaviorFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;

public class Hexapod extends Walker
{
        private Actor turret;

        public Hexapod(final Hexapod other)
        {
                super(other);

                // The turret is deep-copied, so copies do not share it with the source.
                this.turret = (Actor)ObjectCopier.copyOf(other.turret);
        }

        public Hexapod(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner gunner)
        {
                super(level, x, y, display, gunner);

                BehaviorFactory factory = getPhysicsWorld();
                RigidBody source = getRigidBody();

                // Type 20006 is the same type createMainPart passes, but it bypasses createPart,
                // so the turret is never added to attachments.
                turret = level.createActor(
                    20006,
                    24
                );
                factory.createPointBehavior(
                    turret.getRigidBody(), 
                    getRigidBody(), 
                    0.0f, 
                    0.0f, 
                    0.0f, 
                    0.0f, 
                    0.0f, 
                    1.0f
                ).setDrive(
                    3.1415927f,
                    turret.getRigidBody().getMinLimit() * 95.0f
                );

                Actor leftUpperArm = createSubPart(19);
                Actor rightUpperArm = createSubPart(19);
                // The left upper arm is limited to a band of width 0.2356 starting at -2.3561945,
                // that is -2.356 to -2.121.
                factory.createTargetBehavior(
                    source, 
                    leftUpperArm.getRigidBody(), 
                    -1.25f, 
                    -1.1f
                ).setLimits(-2.3561945f, -2.3561945f + 0.23561947f);
                // This is the left band negated, giving 2.121 to 2.356, so the two arms mirror
                // each other.
                factory.createTargetBehavior(
                    source, 
                    rightUpperArm.getRigidBody(), 
                    1.25f, 
                    -1.1f
                ).setLimits(-(-2.3561945f) - 0.23561947f, -(-2.3561945f));

                Actor leftLowerArm = createSubPart(20);
                Actor rightLowerArm = createSubPart(20);
                // The left lower arm is limited to 1.885 to 2.120. The right arm below takes the
                // negated band, -2.120 to -1.885.
                factory.createTargetBehavior(
                    leftUpperArm.getRigidBody(), 
                    leftLowerArm.getRigidBody(), 
                    0.0f, 
                    -2.25f
                ).setLimits(1.8849558f, 1.8849558f + 0.23561947f);
                factory.createTargetBehavior(
                    rightUpperArm.getRigidBody(), 
                    rightLowerArm.getRigidBody(), 
                    0.0f, 
                    -2.25f
                ).setLimits(-1.8849558f - 0.23561947f, -1.8849558f);

                Actor leftHand = createSubPart(23);
                Actor rightHand = createSubPart(23);
                // The hands get no limits, unlike the arm joints.
                factory.createTargetBehavior(
                    leftLowerArm.getRigidBody(), 
                    leftHand.getRigidBody(), 
                    0.0f, 
                    -3.75f
                );
                factory.createTargetBehavior(
                    rightLowerArm.getRigidBody(), 
                    rightHand.getRigidBody(), 
                    0.0f, 
                    -3.75f
                );

                // A single exhaust at the gunner's origin with angle 0.
                addExhaust(0, 0, 0);
        }

        @Override
        public Object copy()
        {
                return new Hexapod(this);
        }

        @Override
        protected void setTarget(final Body b)
        {
                super.setTarget(b);

                if (b != null)
                {
                        // super.setTarget has connected the attached arm parts. The turret is
                        // handled here, and only when a target body is set.
                        BuoyantEntity body = getOwner();
                        SceneNode source = body.getPrimaryPart();

                        // The turret takes this walker's current world transform before it is
                        // connected to the primary part.
                        turret.getLocalTransform().applyFrom(getWorldTransform());
                
                        body.connectBodies(source, turret);
                }
        }
}
