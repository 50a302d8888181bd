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
}
