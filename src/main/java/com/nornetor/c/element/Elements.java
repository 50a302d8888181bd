package com.nornetor.c.element;

import com.nornetor.core.util.CountingSink;

/**
 * Shared instances and methods.
 */
public abstract class Elements {

    /**
     * A shared sink instance.
     */
    public static final CountingSink defaultQueue = new CountingSink();

    /**
     * A non=-re-entrant filter for comparing positions
     */
    public static final ElementFilter positionFilter = new ElementFilter();

    /**
     * A non=-re-entrant swapper for sorting by position
     */
    public static final ElementSwapper swapper = new ElementSwapper();

    /**
     * @param e1
     * @param e2
     * @return True if both are in the same cell
     */
    public static boolean sameCell(Element e1, Element e2) {
    	// Compares coordinates only; two distinct elements in the same cell count as equal.
    	return e1.column == e2.column && e1.row == e2.row;
    }

    /**
     * @param e1
     * @param e2
     * @return 1 if e1 comes first, 2 if e2 comes first, 0 for equal position.
     */
    public static int compareCells(Element e1, Element e2) {
    	// Column takes priority over row. For example, (2,5) against (2,3) gives 2, and (1,9)
    	// against (2,0) gives 1. This is not a Comparator result, since it never returns a
    	// negative value.
    	int compare = 1;
    	if (e1.column < e2.column) {
    		compare = 1;
    	} else if (e1.column > e2.column) {
    		compare = 2;
    	} else if (e1.row < e2.row) {
    		compare = 1;
    	} else {
        	compare = (e1.row > e2.row ? 2 : 0);
    	}
    	return compare;
    }
}
