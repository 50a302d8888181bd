/*
 * Wraps a level cell with an update counter and reports the cell's row and column through the
 * CellKey interface, so the counter is keyed by the same position as its cell. Both tick and
 * markHit add one to the count, which getUpdateCount reads back.
 */
package com.nornetor.game.core;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.c.lookup.CellKey;

/**
 * Counter attached to a level cell.
 */
public class LevelCellCounter extends BitFlags implements CellKey
{
    private int updateCount;
    private final LevelCell cell;

    public LevelCellCounter(LevelCell cell)
    {
        this.cell = cell;
    }

    public final LevelCell getCell()
    {
        return cell;
    }
    @Override
    public final int row()
    {   
        return cell.row();
    }
    @Override
    public final int column()
    {   
        return cell.column();
    }
    /**
     * Increments the update count.
     */
    public void tick()
    {
        ++ updateCount;
    }
    public final void markHit()
    {
        tick();
    }
    public final int getUpdateCount()
    {
        return updateCount;
    }
}
