/*
 * Exposes a row number; CellKey adds a column to it.
 */
package com.nornetor.c.lookup;

public interface RowKey  {
    int row();
}
