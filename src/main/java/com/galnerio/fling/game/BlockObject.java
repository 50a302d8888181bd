/*
 * Base block object built on BaseVehicle. It passes null as the fourth superclass argument and
 * marks types at level-table index 10 or more. Its metrics are a ground shape with spread 110.
 */
package com.galnerio.fling.game;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.c.l.effect.ViewMetrics;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.c.lookup.PairSet;

public abstract class BlockObject extends BaseVehicle
{
    public BlockObject(int typeId, ValueFormat preset, int modifiers, PairSet primary, ObjectArray sound)
    {
        super(typeId, preset, modifiers, null, primary, sound);

        // Types from level index 10 on get flag 16
        if (LevelSetContainer.getLevelTable().getIndex(typeId) >= 10)
            addFlags(16);
    }


    /**
     * Delegates entirely to the superclass copy constructor; the level-index check is not run
     * again.
     */
    public BlockObject(BlockObject partner)
    {
        super(partner);
    }


    @Override
    public ViewMetrics createMetrics()
    {
        float spread = 110;
        return (createGroundShape(spread));
    }
}
