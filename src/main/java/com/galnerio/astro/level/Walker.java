/*
 * Base for legged actors. Parts created through createPart are collected in attachments, and
 * setTarget connects each one to the owner's primary part. An optional exhaust particle is made
 * dormant at build time and started by notifyDamage once health falls to 75% or less. addExhaust
 * places exhaust entities in gunner slot 0, grouping them once there is more than one. The main
 * part must be a Gunner, because addExhaust, notifyDamage and the pilot accessors all cast it. For
 * owner items with flag 32768, a removed pilot is saved and restored through the "pilot" property.
 */
package com.galnerio.astro.level;

import com.nornetor.array.ObjectArray;
import com.nornetor.audio.cue.ActorGroup;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.ActorBase;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.l.effect.ShapeDef;

public class Walker extends Actor
{
        /**
         * Null when the walker is built with exhaust set to false.
         */
        private Particle exhaustEffect;

        /**
         * Created lazily by attach. It holds only parts made through createPart or passed to
         * attach.
         */
        private ObjectArray attachments;

        public Walker(final Walker other)
        {
                super(other);

                this.exhaustEffect = (Particle)ObjectCopier.copyOf(other.exhaustEffect);
                this.attachments = ObjectArray.copy(other.attachments);
        }

        public Walker(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner main, final boolean exhaust)
        {
                super(level, x, y, display, main);

                // The owner's radius is read during construction, so super must set the owner up
                // first.
                if (exhaust)
                        initExhaust();
        }

        public Walker(final AstroLevel level, final int x, final int y, 
                final DisplayParams display, final Gunner main)
        {
                this(level, x, y, display, main, true);
        }

        @Override
        public Object copy()
        {
                return new Walker(this);
        }

        private void initExhaust()
        {
                BuoyantEntity body = getOwner();
                BaseEmitter source = body.createTarget(
                    20036, 
                    0, 
                    true
                );

                // The particle's size argument is 1.5 body radii. For example, radius 2 gives 3.
                exhaustEffect = ((AstroLevel)owner).buildHudPanel(body.getRadius() * 1.5f);
                exhaustEffect.attachToGroup(
                        source, 
                        -1
                );
                exhaustEffect.setBlendMode(-12303292);
                // The particle starts dormant. notifyDamage switches it on once health drops far
                // enough.
                exhaustEffect.setAlive(false);
        }

        @Override
        protected void onDepthChanged(int deltaTime)
        {
                super.onDepthChanged(deltaTime);

                // Runs after super's update, and only for walkers built with an exhaust.
                if (this.exhaustEffect != null)
                        this.exhaustEffect.update(deltaTime, getBackPaint());
        }

        protected void attach(Actor other)
        {
                if (this.attachments == null)
                        this.attachments = new ObjectArray(4, 8);

                this.attachments.add(other);
        }

        protected Actor createPart(int partType, int modifier)
        {
                // owner must be a GameEntityFactory. Every part made here is registered so
                // setTarget will connect it.
                Actor part = ((GameEntityFactory)owner).createActor(partType, modifier);

                attach(part);

                return part;
        }

        protected final Actor createMainPart(int modifier)
        {
                return createPart(20006, modifier);
        }
    
        protected final Actor createSubPart(int modifier)
        {
                return createPart(20101, modifier);
        }

        /**
         * The first exhaust goes straight into gunner slot 0. When slot 0 already holds an
         * ActorBase, that node is replaced by a new group containing it, and the new part joins
         * the group. Any other node in slot 0 is used as the group directly. Each new exhaust
         * entity gets a panel component, is translated to (x, y) and has the angle set on axis 2.
         */
        protected ActorBase addExhaust(float x, float y, float angle)
        {
                AstroLevel level = (AstroLevel)owner;
                ShapeDef exhaustShape = level.getShapeManager()
                                             .getShape("EXHAUST");
                Entity part = (Entity)level.createEntity(
                    20012, 
                    0,
                    new DisplayParams(exhaustShape, null)
                );
                part.setComponent(level.createPanel());

                Transform transform = part.getLocalTransform();
                transform.setTranslationXYZ(
                        x,
                        y,
                        0
                );
                transform.setAxisScale(2, angle);

                Gunner gunner = (Gunner)getMainPart();

                SceneNode root = gunner.getChildSlot(0);
                if (root == null)
                {
                        gunner.setChild(0, part);
                }
                else
                {
                        SceneNode transformRoot = root;
                        // a lone exhaust is moved into a group so further exhausts can join it
                        if (root instanceof ActorBase)
                        {
                                transformRoot = level.createGroup(
                                        2, 
                                        2, 
                                        true
                                );
                                transformRoot.setFlags(
                                        2, 
                                        128
                                );

                                // The group is placed in slot 0 before the old exhaust is
                                // re-parented under it.
                                gunner.setChild(0, transformRoot);
                                transformRoot.addChild(root);
                        }

                        transformRoot.addChild(part);
                }

                return part;
        }

        public void setSideNode(boolean t)
        {
                ((Gunner)getMainPart()).setSideNode(t);
        }

        public boolean hasSideNode()
        {
                return ((Gunner)getMainPart()).hasSideNode();
        }

        @Override
        protected void setTarget(final Body b)
        {
                super.setTarget(b);

                // Connections are made only when a target body is set. Clearing the target with
                // null connects nothing.
                if (b != null)
                {
                        BuoyantEntity body = getOwner();
                        SceneNode root = body.getPrimaryPart();

                        if (attachments != null)
                        {
                                int count = attachments.size();
                                for (int i = 0; i < count; ++i)
                                {
                                        SceneNode sub = (SceneNode)attachments.get(i);
                                        body.connectBodies(root, sub);
                                }
                        }
                }
        }

        @Override
        public void notifyDamage(float damage, float health, float maxHealth)
        {
                super.notifyDamage(damage, health, maxHealth);

                ((Gunner)getMainPart()).applyDamage(damage, health, maxHealth);

                if (exhaustEffect != null)
                {
                        float ratio = health / maxHealth;
                        // Above 75% health the exhaust keeps its current state. This method never
                        // switches it off again.
                        if (ratio <= 0.75f)
                        {
                                // The interpolation factor runs from 0 at zero health to 1 at 75%.
                                // For example, health 15 of 40 gives a ratio of 0.375 and a factor
                                // of 0.5, passed with the bounds 250 and 1500.
                                int lifetime = MathUtil.lerpInt(
                                        250, 
                                        1500, 
                                        ratio / 0.75f
                                );
                                
                                if (!exhaustEffect.isChecked())
                                        exhaustEffect.setAlive(true);
                                
                                exhaustEffect.setLifetime(lifetime, 0);
                        }
                }
        }

        /**
         * The actor group this walker's type and variant are registered with.
         */
        protected final ActorGroup getOwnerItem()
        {
                return ((AstroLevel)owner).getSprite(getType(), getLevel()).getOwner();
        }

        @Override
        public void writeProperties(PropertyAccess target)
        {
                super.writeProperties(target);
    
                // The owner item must be an ItemOwner, or the cast throws. This local variable
                // hides the inherited owner field within the method.
                ItemOwner owner = (ItemOwner)getOwnerItem();
    
                // Only flagged items persist the pilot state. Unflagged items neither write nor
                // read "pilot".
                if (true == owner.hasFlag(32768))
                {
                        // Only a missing pilot is written, as "FALSE". When the pilot is present,
                        // nothing is written, so an absent property means the pilot stays.
                        if (!hasSideNode())
                            target.setProperty("pilot", "FALSE");
                }
        }
    
        @Override
        public void readProperties(PropertyReader source)
        {
                super.readProperties(source);
    
                ItemOwner owner = (ItemOwner)getOwnerItem();
    
                if (true == owner.hasFlag(32768))
                {
                        // Only the exact text "FALSE" removes the pilot. A null or any other value
                        // leaves it as built.
                        String flag = PropertyUtils.getString(source, "pilot");
                        if (flag != null && flag.equals("FALSE"))
                            setSideNode(false);
                }
        }
}
