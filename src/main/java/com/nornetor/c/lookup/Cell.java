/*
 * Holds a cell's fixed row and column as a CellKey, together with two labels and an index that can
 * be set later, and gets flag state from MultiFlags. row and column are package-visible finals, so
 * CellRegistry reads them directly while searching.
 */
package com.nornetor.c.lookup;

import com.nornetor.c.flags.MultiFlags;

/**
 * General values, applicable to rows or cols.
 */
public class Cell extends MultiFlags implements CellKey {

    private String primaryLabel, secondaryLabel;
    private int index;
    final int row, column;


    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public final int row() {
        return row;
    }

    public final int column() {
        return column;
    }

    public final void setLabels(String primary, String secondary) {
        primaryLabel = primary;
        secondaryLabel = secondary;
    }

    public final String getPrimaryLabel() {
        return primaryLabel;
    }

    public final String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
