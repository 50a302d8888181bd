/*
 * Converts between row and column pairs, flat indexes that use width as the row stride, and cell
 * numbers offset by origin that use height as the stride. compare orders flat indexes by row, then
 * by column. The default constructor uses 1000 by 1000 with origin 1.
 */
package com.nornetor.game.core;

public class GridIndexer extends IndexComparator {
    private final int width;
    private final int height;
    private final int origin;

    public GridIndexer(int width, int height, int origin) {
        this.width = width;
        this.height = height;
        this.origin = origin;
    }

    public GridIndexer() {
        this(1000, 1000, 1);
    }

    public int toIndex(int row, int col) {
        return (this.width * row) + col;
    }

    public int rowOf(int index) {
        return index / this.width;
    }

    public int columnOf(int index) {
        return index % this.width;
    }

    public final int valueAt(int row, int col) {
        return toIndex(row, col);
    }

    public final int getIndex(int index) {
        return columnOf(index);
    }

    public final int lookupLevel(int index) {
        return rowOf(index);
    }

    // 0: equal, 1: first comes before, 2: first comes after, -1: either is unset
    @Override
    public int compare(int i1, int i2) {
        int res = 0;
        if (i1 != i2) {
            if (i1 == -1 || i2 == -1) {
                res = -1;
            } else {
                int p1 = rowOf(i1);
                int p2 = rowOf(i2);
                if (p1 < p2) {
                    res = 1;
                } else if (p1 > p2) {
                    res = 2;
                } else {
                    p1 = columnOf(i1);
                    p2 = columnOf(i2);
                    if (p1 < p2) {
                        res = 1;
                    } else if (p1 > p2) {
                        res = 2;
                    }
                }
            }
        }
        return res;
    }

    public int toCell(int index) {
        int row = rowOf(index);
        index = columnOf(index);
        // Example with the defaults: index 2005 is row 2, column 5, giving cell 1 + 1000 * 2 + 5 =
        // 2006.
        return this.origin + ((this.height * row) + index);
    }

    public int fromCell(int cell) {
        int res;
        // Cells below origin give -1. Otherwise 2006 gives back 2005 with the defaults, though the
        // round trip only holds when width and height are equal.
        if (cell < this.origin) {
            res = -1;
        } else {
            cell -= this.origin;
            res = toIndex(cell / this.height, cell % this.height);
        }
        return res;
    }
}
