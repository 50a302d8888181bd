package com.nornetor.c.lookup;

import com.nornetor.core.util.Filter;

public class CellMatcher extends Filter {

    private int row, column;
    
    /**
     * @param row -2 to ignore (match all)
     * @param column -2 to ignore (match all)
     */
    public void setTarget(int row, int column) {
        this.row = row;
        this.column = column;
    }
    
    /**
     * Non-CellKey values throw ClassCastException. Both targets start at 0, so call setTarget
     * first.
     */
    public boolean accepts(Object value) {
        CellKey key = (CellKey) value;
        return (row == -2 || row == key.row()) && (column == -2 || column == key.column());
    }

}
