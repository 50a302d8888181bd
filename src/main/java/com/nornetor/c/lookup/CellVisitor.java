/*
 * A callback that receives a container, a row and column position, and the value found there.
 */
package com.nornetor.c.lookup;

public interface CellVisitor {
    void visit(Object container, int row, int column, Object value);
}
