/*
 * Uses the PairSet storage with three ints per element. The first two act as the pair that
 * PairSet's lookups and sort compare, and the third is the value attached to it, read by thirdAt
 * or through a wildcard lookup in thirdFor.
 */
package com.nornetor.c.lookup;

/**
 * Stores integer triples.
 */
public class TriplePairSet extends PairSet {

    public TriplePairSet(int init, int grow) {
        super(init, grow, 3);
    }


    public TriplePairSet(TriplePairSet other) {
        super(other);
    }

    public Object copy() {
        return new TriplePairSet(this);
    }

    public void addTriple(int key1, int key2, int value) {
        // addPair writes the first two ints and add writes the third, so each element is filled in
        // that order.
        super.addPair(key1, key2);
        add(value);
    }

    public final int get(int index, int field) {
        return get2D(index, field);
    }

    public final void set(int element, int index, int field) {
        set2D(element, index, field);
    }

    public final int thirdAt(int index) {
        return get2D(index, 2);
    }


    public final int thirdFor(int key1, int key2) {
        final int index = indexOf(key1, key2);
        // indexOf matches -2 as a wildcard. A result of -1 means no match, but it cannot be told
        // apart from a stored third value of -1.
        return index != -1 ? get2D(index, 2) : -1;
    }


}
