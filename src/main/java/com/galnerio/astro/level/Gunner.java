/*
 * The main body part of a Walker, with fixed child slots. Slot 0 holds exhausts that
 * Walker.addExhaust adds. Slot 1 holds the base sprite. Slot 2 holds the pilot node, which
 * setSideNode can remove and restore. Slot 3 receives a damage sprite once health falls to 75% or
 * less. Slots 4 and up hold indicators. While not in the tree, the pilot and the pending damage
 * sprite are held in sideNode and damageNode, and onRelease finishes whichever is still held.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.FadingSprite;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.ObjectCopier;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;

public class Gunner extends SceneNode
{
        /**
         * First part of the ToggleSprite, kept as the body's shape definition and shared by
         * copies.
         */
        final ShapeDef bodySprite;

        private ToggleSprite config;

        /**
         * The pilot node while it is detached from slot 2. It is null while the pilot is in the
         * tree or was never created.
         */
        private SceneNode sideNode;
        /**
         * A damage sprite created but not yet shown. applyDamage moves it into slot 3 and clears
         * this field.
         */
        private SceneNode damageNode;

        public Gunner(final Gunner other)
        {
                super(other);

                this.config = other.config;
                this.bodySprite = other.bodySprite;
                // The held nodes are deep-copied so a copy does not share detached nodes with its
                // source.
                this.sideNode = (SceneNode)ObjectCopier.copyOf(other.sideNode);
                this.damageNode = (SceneNode)ObjectCopier.copyOf(other.damageNode);
        }

        public Gunner(final GameWorld world, final int x, final int y, 
                final ToggleSprite config)
        {
                super(world, x, y);

                setFlags(2, 128);
                bodySprite = buildBody(config);
        }

        @Override
        public Object copy()
        {
                return new Gunner(this);
        }

        @Override
        protected void onRelease()
        {
                super.onRelease();

                // Only nodes held outside the tree are finished here. Nodes already placed in
                // slots are not touched by this method.
                if (this.sideNode != null)
                {
                        this.sideNode.finish();
                        this.sideNode = null;
                }

                if (this.damageNode != null)
                {
                        this.damageNode.finish();
                        this.damageNode = null;
                }
        }
    
        private ShapeDef buildBody(ToggleSprite config)
        {
                this.config = config;

                AstroLevel level = (AstroLevel)owner;
                ShapeManager manager = level.getShapeManager();
                ShapeDef antennaBase = config.getFirstPart();

                String def = antennaBase.getName();

                IndicatorNode[] antenna = null;
                // As in Antenna, stage 0 or less gives no indicators. Here every indicator is
                // created with a fixed 1 as its second argument.
                if (config.stage > 0)
                {
                        antenna = new IndicatorNode[config.stage];
                        for (int i = 0; i < config.stage; ++i)
                        {
                                ShapeDef antennaShape = manager.getShape(
                                        def + "_ANTENNA_FRONT_" + i
                                );
                                Rectangle frame = antennaShape.getFrame().getRootFrame();

                                IndicatorNode indicator = (IndicatorNode)level.createNode(
                                        AstroLevel.INDICATOR, 
                                        1
                                );
                                Transform indicatorMatrix = indicator.getLocalTransform();
                                indicatorMatrix.setTranslationXYZ(
                                        frame.centerX(),
                                        frame.centerY(),
                                        0
                                );

                                antenna[i] = indicator;
                        }
                }

                // Four fixed slots come before the indicators. For example, stage 2 gives 6 slots,
                // with indicators at 4 and 5.
                int count = 4;
                if (antenna != null)
                        count += antenna.length;

                initChildren(count, false);

                // Slot 1 is filled here. Slot 0 stays empty for Walker.addExhaust, and slot 3
                // stays empty until damage.
                setChild(1, level.createSprite(antennaBase, antennaBase.getFrame()));
                setSideNode(config.flagged);

                // When active is false, no damage sprite is created, so applyDamage never fills
                // slot 3.
                if (config.active)
                {
                        ShapeDef damageEffect = manager.getShape(def + "_DAMAGE");
                        this.damageNode = level.createDefaultSprite(damageEffect);
                }

                if (antenna != null)
                        setChildrenAt(4, antenna);

                return antennaBase;
        }

        /**
         * Flagged with slot 2 empty: reuses the held pilot or creates a PILOT object, places it
         * and clears the holder. Unflagged with slot 2 filled: detaches it and holds it in
         * sideNode. The other two cases change nothing, so repeated calls are harmless.
         */
        protected void setSideNode(boolean flagged)
        {
                SceneNode child = getChildSlot(2);

                if (flagged)
                {
                        if (child == null)
                        {
                                if (this.sideNode == null)
                                        this.sideNode = (SceneNode)owner.createObject(AstroLevel.PILOT);

                                setChild(2, this.sideNode);
                                this.sideNode = null;
                        }
                }
                else if (child != null)
                {
                        // setChild returns the node previously in the slot, which becomes the held
                        // pilot.
                        child = setChild(2, (SceneNode)null);
                        this.sideNode = child;
                }
        }

        protected final boolean hasSideNode()
        {
                return getChildSlot(2) != null;
        }

        public void applyDamage(float damage, float health, float maxHealth)
        {
                // For example, health 30 of 40 gives 0.75, which shows the damage sprite. A
                // maxHealth of 0 yields NaN or infinity, and the comparison then fails.
                float ratio = health / maxHealth;
                if (this.damageNode != null && ratio <= 0.75f)
                {
                        // The sprite is placed once, because clearing the field makes later calls
                        // skip this branch.
                        setChild(3, this.damageNode);
                        this.damageNode = null;
                }

                SceneNode flag = getChildSlot(2);
                // The pilot in slot 2 must be a FadingSprite, or the cast throws.
                if (flag != null)
                        ((FadingSprite)flag).setAlphaFromRatio(damage, health, maxHealth);
        }
}
