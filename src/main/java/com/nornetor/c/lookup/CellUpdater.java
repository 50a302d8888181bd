/*
 * A sink that copies the row and column of each accepted CellKey into a PairSet, optionally
 * skipping pairs already present. accept uses the table, so configure or configureDefault must run
 * before it, and again after reset, which clears the table.
 */
package com.nornetor.c.lookup;

import com.nornetor.core.util.AbstractSink;

/**
 * Sink implementation which collates rows, cols into a pair set.
 */
public class CellUpdater extends AbstractSink {
    
    private PairSet table;
    private boolean addOnlyIfAbsent;
    
    public void configure(PairSet table, boolean addOnlyIfAbsent) {
        this.table = table;
        this.addOnlyIfAbsent = addOnlyIfAbsent;
    }
    
    public void reset() {
        super.reset();
        table = null;
    }
    
    public void configureDefault(PairSet table) {
        configure(table, true);
    }

    
	public int accept(Object item) {
        // Items that are not CellKeys are ignored; the return value is 0 in every case.
        if (item instanceof CellKey) {
            final CellKey key = (CellKey) item;
            final int row = key.row();
            final int column = key.column();
            // containsPair treats -2 as a wildcard. With addOnlyIfAbsent, a stored (-2, 5)
            // therefore keeps (3, 5) from being added.
            if (!addOnlyIfAbsent || !table.containsPair(row, column)) {
                table.addPair(row, column);
            }
        }

        return 0;
    }

}
