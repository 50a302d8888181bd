/*
 * Extends RowKey with a column, so a key names a row and column pair; CellMatcher and CellUpdater
 * read both.
 */
package com.nornetor.c.lookup;

public interface CellKey extends RowKey {
    int column();
}
