/*
 * Keeps cells in insertion order and finds them by row and column with a linear scan. add returns
 * the new cell's position for use with cellAt.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ObjectArray;

/**
 * Association of cells with definite row, column values.
 */
public class CellRegistry {

    private ObjectArray cells = new ObjectArray(16, 16);


    public int add(Cell cell) {
        cells.add(cell);
        // The position is the size after adding, minus one: 0 for the first cell.
        return cells.getSize() - 1;
    }

    public Cell get(int row, int col) {
        return find(row, col);
    }

    public Cell find(int row, int col) {
        Cell result = null;
        for (int i = 0, n = cells.getSize(); i < n; ++i) {
            final Cell cell = (Cell) cells.get(i);
            // The first matching cell wins and the loop stops; GridUtils.matchesKey decides the
            // comparison. If no cell matches, the result stays null.
            if (GridUtils.matchesKey(cell.row, cell.column, row, col)) {
                result = cell;
                break;
            }
        }
        return result;
    }


    public Cell cellAt(int index) {
        return (Cell) cells.get(index);
    }

    public final int size() {
        return cells.getSize();
    }

}
