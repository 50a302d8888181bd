package com.nornetor.game.pair;

import com.nornetor.c.lookup.CellKey;
import com.nornetor.c.lookup.GridUtils;

/**
 * Matches a cell key against a row and column, -2 being the wildcard, as GridUtils.matchesCell.
 */
public abstract class PairMatch {

    public static boolean matches(CellKey key, int row, int column) {
        return GridUtils.matchesCell(key, row, column);
    }
}
