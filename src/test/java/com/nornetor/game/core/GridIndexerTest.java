/*
 * Checks GridIndexer with the level table's numbers: the index is row × 1000 + column, and the
 * cell is 101 + row × 100 + column; it also checks the ordering compare returns.
 */
package com.nornetor.game.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level table the game uses (BaseScene: width 1000, height 100, origin 101). */
public class GridIndexerTest {
    private final GridIndexer table = new GridIndexer(1000, 100, 101);

    @Test
    public void levelIndexAndCellRoundTrip() {
        // Row 2, column 5 gives 2 × 1000 + 5 = 2005.
        int index = table.toIndex(2, 5);
        assertEquals(2005, index);
        assertEquals(2, table.rowOf(index));
        assertEquals(5, table.columnOf(index));
        // The cell is 101 + 2 × 100 + 5 = 306, and fromCell turns it back into 2005.
        assertEquals(101 + 205, table.toCell(index));
        assertEquals(index, table.fromCell(table.toCell(index)));
        // 100 lies below the origin 101, so fromCell returns -1.
        assertEquals(-1, table.fromCell(100));
    }

    @Test
    public void ordersBySetThenLevel() {
        assertEquals(0, table.compare(1003, 1003));
        // 1009 is in row 1 and 2000 in row 2; a 1 means the first comes earlier, judged by row
        // first and then by column.
        assertEquals(1, table.compare(1009, 2000));
        assertEquals(2, table.compare(2000, 1009));
        assertEquals(1, table.compare(2001, 2002));
        // A negative index gives -1 whatever the other index is.
        assertEquals(-1, table.compare(-1, 2002));
    }
}
