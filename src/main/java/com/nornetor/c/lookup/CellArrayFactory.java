/*
 * A single shared ArrayFactory whose newArray returns a CellKey array typed as Object[]. Storing
 * anything that is not a CellKey in such an array throws ArrayStoreException.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.ArrayFactory;

/**
 * Factory for CellKey arrays.
 */
public class CellArrayFactory implements ArrayFactory {

    private static final CellArrayFactory INSTANCE = new CellArrayFactory();
    public final Object[] newArray(int size) {
        return new CellKey[size];
    }
    public static CellArrayFactory getInstance() {
        return INSTANCE;
    }
}
