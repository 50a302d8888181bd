package com.galnerio.astro.level;

import com.galnerio.fling.game.BlockObject;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.property.PropertyTable;
import com.nornetor.game.core.LevelCell;

public class Sentinel extends BlockObject
{
        public Sentinel(final int levelRef, final ValueFormat format, final int state, 
                final PairSet ruleset, final ObjectArray triBlocks)
        {
                super(levelRef, format, state, ruleset, triBlocks);
        }

        public Sentinel(final Sentinel other)
        {
                super(other);
        }

        @Override
        public Object copy()
        {
                return new Sentinel(this);
        }

        /**
         * State 0 maps to trigger id 0 and mode 1; any other state maps to 40000 and mode 401.
         */
        @Override
        public int getTriggerId(int state)  
        {
                return state == 0 ?
                                    0 :
                                    40000;
        }

        @Override
        public int getTriggerMode(int state)
        {
                return state == 0 ?
                                    1 :
                                    401;
        }

        @Override
        protected boolean canTrigger(final LevelCell block, final PropertyTable state, final boolean apply)
        {
                boolean result = super.canTrigger(block, state, apply);

                // This only widens a rejected check. A block of type 20052 with this flag set
                // still triggers while the NUM_DEAD/MACHINE count is 0, and a missing entry also
                // reads as 0.
                if (!result && 
                    block.getTypeId() == 20052 && 
                    block.hasFlag(1, 33554432))
                {
                        if (state.getInt(DeathStatsTracker.buildKey("NUM_DEAD", "MACHINE"), 0) == 0)
                                result = true;
                }
            
                return result;
        }
}
