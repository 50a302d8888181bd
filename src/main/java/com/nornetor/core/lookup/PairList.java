package com.nornetor.core.lookup;

import com.nornetor.c.lookup.TriplePairSet;

/**
 * Distinct (depth, product) pairs, each with the number of times it occurred.
 */
public class PairList extends TriplePairSet {

    public PairList(int init, int grow) {
        super(init, grow);
    }

    public final int getDepth(int index) {
        return keyAt(index);
    }

    public final int getProduct(int index) {
        return valueAt(index);
    }

    public final int getCount(int index) {
        return thirdAt(index);
    }
}
