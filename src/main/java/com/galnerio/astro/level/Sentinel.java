/*
 * A BlockObject with fixed score caps and limits per state, and a widened eligibility rule. A
 * machine block that the base rule rejects is still accepted when it carries flag 33554432 in
 * group 1 and no machine deaths are recorded.
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.BlockObject;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.property.PropertyMap;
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
         * Grade 0 has score cap 0 and limit 1; any other grade has cap 40000 and limit 401.
         */
        @Override
        public int getScoreCap(int state)  
        {
                // Only state 0 is special. Every other value, including negative ones, returns
                // 40000.
                return state == 0 ?
                                    0 :
                                    40000;
        }

        @Override
        public int getLimitValue(int state)
        {
                return state == 0 ?
                                    1 :
                                    401;
        }

        @Override
        protected boolean isEligible(final LevelCell block, final PropertyMap state, final boolean apply)
        {
                // The override can only turn a rejection into an acceptance. A true result from
                // super is never changed.
                boolean result = super.isEligible(block, state, apply);

                if (!result && 
                    block.getTypeId() == AstroLevel.MACHINE && 
                    block.hasFlag(1, 33554432))
                {
                        // A missing death count defaults to 0, so a state that never recorded
                        // machine deaths counts as none dead.
                        if (state.getInt(DeathStatsTracker.buildKey("NUM_DEAD", "MACHINE"), 0) == 0)
                                result = true;
                }
            
                return result;
        }
}
