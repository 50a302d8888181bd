/*
 * Builds an antenna scene node from an ItemSprite. Child 0 is a sprite of the base's first part.
 * After it come `multiplier` indicator nodes, each placed at the centre of a shape named after the
 * base plus "_ANTENNA_FRONT_" and its index. The returned ShapeDef is kept in antennaSprite. The
 * copy constructor shares that reference rather than rebuilding the children.
 */
package com.galnerio.astro.level;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.l.effect.ShapeManager;

public class Antenna extends SceneNode
{
        /**
         * First part of the ItemSprite this node was built from, as returned by addListener.
         * Copies share the same instance.
         */
        final ShapeDef antennaSprite;

        public Antenna(final Antenna other)
        {
                super(other);

                this.antennaSprite = other.antennaSprite;
        }

        public Antenna(final GameWorld world, final int x, final int y, 
                final ItemSprite base)
        {
                super(world, x, y);

                setFlags(2, 128);
                // addListener casts owner to AstroLevel, so any other owner type fails here with a
                // ClassCastException.
                antennaSprite = addListener(base);
        }

        @Override
        public Object copy()
        {
                return new Antenna(this);
        }
    
        private ShapeDef addListener(ItemSprite base)
        {
                AstroLevel level = (AstroLevel)owner;
                ShapeManager manager = level.getShapeManager();
                ShapeDef antennaBase = base.getFirstPart();

                String def = antennaBase.getName();

                IndicatorNode[] antenna = null;
                // A multiplier of zero or less leaves antenna null, so the node gets only the base
                // sprite. With multiplier 3 it looks up "<name>_ANTENNA_FRONT_0" through "_2" and
                // creates three indicators.
                if (base.multiplier > 0)
                {
                        antenna = new IndicatorNode[base.multiplier];
                        for (int i = 0; i < base.multiplier; ++i)
                        {
                                ShapeDef antennaShape = manager.getShape(
                                        def + "_ANTENNA_FRONT_" + i
                                );
                                // Only the root frame's centre is used, to position the indicator
                                // relative to this node.
                                Rectangle frame = antennaShape.getFrame().getRootFrame();

                                IndicatorNode indicator = (IndicatorNode)level.createNode(
                                        AstroLevel.INDICATOR, 
                                        base.index
                                );
                                Transform indicatorMatrix = indicator.getLocalTransform();
                                indicatorMatrix.setTranslationXYZ(
                                        frame.centerX(),
                                        frame.centerY(),
                                        0
                                );
                                indicatorMatrix.setAxisScale(2, base.weight);

                                antenna[i] = indicator;
                        }
                }

                // One slot for the base sprite plus one per indicator. For example, multiplier 3
                // gives 4 slots, with indicators at 1 to 3.
                int count = 1;
                if (antenna != null)
                        count += antenna.length;

                // Slots must be sized before setChild and setChildrenAt fill them, so this call
                // has to come first.
                initChildren(count, false);

                setChild(0, level.createSprite(antennaBase, antennaBase.getFrame()));

                if (antenna != null)
                        setChildrenAt(1, antenna);

                return antennaBase;
        }
}
