package com.nornetor.game.core;

import com.nornetor.c.lookup.Cell;

/**
 * Display cell of a level.
 */
public class LevelCell extends Cell
{
        /**
         * Row and column pass to Cell unchanged; LevelCellCounter reads them back.
         */
        public LevelCell(int row, int column)
    {
        super(row, column);
    }

    private int value;

    /**
     * The row is the cell's type tag.
     */
    public final int tagCode()
    {
        return row();
    }

    public final int getTypeId()
    {
        return row();
    }

    /** The primary label names the cell's set. */
    public final String getSetId()
    {
        return getPrimaryLabel();
    }

    /** The secondary label names the cell itself. */
    public final String getLevelId()
    {
        return getSecondaryLabel();
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public final int getValue()
    {
        return value;
    }

    public void setId(int id)
    {
        setIndex(id);
    }
}
