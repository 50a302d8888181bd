package com.nornetor.core.lookup;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;

/**
 * PairSet helpers.
 */
public abstract class PairSetUtils {

    /**
     * Counts the repeats of each distinct pair, keeping the order of first occurrence. For example
     * (1,2),(1,2),(3,4) gives (1,2,2),(3,4,1). Matching honours -2 wildcards, as indexOf.
     */
    public static PairList unpack(PairSet pairs) {
        int n = pairs.size();
        PairList list = new PairList(n, 1);
        for (int i = 0; i < n; i++) {
            int key = pairs.keyAt(i);
            int value = pairs.valueAt(i);
            int index = list.indexOf(key, value);
            if (index == -1) {
                list.addTriple(key, value, 1);
            } else {
                list.set(list.get(index, 2) + 1, index, 2);
            }
        }
        return list;
    }

    /**
     * The cell keys of data whose row and column pair is in wanted, as GridUtils.collectByShapeIn.
     */
    public static int collectMatching(ObjectArray data, boolean nonNullOnly, PairSet wanted, ObjectArray dest) {
        return GridUtils.collectByShapeIn(data, nonNullOnly, wanted, dest);
    }
}
