/*
 * Stores int pairs flat in an IntArray of element size 2, key then value, so pair i sits at ints
 * 2i and 2i + 1. indexOf, containsPair, containsAll and containsAny treat -2 on either side as a
 * wildcard; indexOfPair lets the caller choose. Plain adding keeps duplicates, addAllMissing and
 * merge skip pairs already matched, and put replaces the value for an existing key. sort orders
 * pairs in place by key, then value.
 */
package com.nornetor.c.lookup;

import com.nornetor.array.BlockArray;
import com.nornetor.array.IntArray;

/**
 * Stores list of integer pairs.
 */
public class PairSet extends IntArray {

    public static final PairSet EMPTY = new PairSet(0, 0);

    protected PairSet(int init, int grow, int dim) {
        // IntArray sizes are in ints, so element counts are multiplied by dim: init 4 with dim 2
        // reserves 8 ints.
        super((init * dim), (grow * dim), dim);
    }

    public PairSet(int init, int grow) {
        this(init, grow, 2);
    }

    public PairSet(int init) {
        this(init, 0, 2);
    }

    public PairSet(int[] data) {
        // data alternates keys and values, so {1, 2, 3, 4} holds the pairs (1, 2) and (3, 4).
        this(data.length / 2, data.length / 2, 2);
        addAll(data, 0, data.length);
    }


    public PairSet(PairSet other) {
        super(other);
    }

    public Object copy() {
        return new PairSet(this);
    }

    public static final PairSet singleton(int a, int b) {
        PairSet result = new PairSet(1, 2);
        result.addPair(a, b);
        return result;
    }

    public static final PairSet union(PairSet[] pairSets) {
        // totalSize counts ints, halved here to pairs. When the total is zero the result is null
        // rather than an empty set; duplicates across the inputs are kept.
        int total = totalSize((BlockArray[]) pairSets) / 2;
        PairSet result = total == 0 ? null : new PairSet(total, total);
        if (result != null) {
            for (int i = 0; i < pairSets.length; ++i) {
                if (pairSets[i] != null) result.addAll(pairSets[i]);
            }
        }
        return result;
    }

    public void addPair(int key, int value) {
        add(key);
        add(value);
    }

    public PairSet addAll(PairSet other) {
        for (int i = 0, cnt = other.getCount(); i < cnt; ++i)
            addPair(other.keyAt(i), other.valueAt(i));
        return this;
    }

    public PairSet addAllMissing(PairSet other) {
        for (int i = 0, cnt = other.getCount(); i < cnt; ++i) {
            int key = other.keyAt(i);
            int value = other.valueAt(i);
            // Wildcards count here: if this set holds (-2, 7), an incoming (3, 7) is skipped.
            if (!containsPair(key, value)) addPair(key, value);
        }
        return this;
    }


    /**
     * Sets the value of the first pair with this key, or adds the pair.
     */
    public void put(int key, int value) {
        for (int i = 0, cnt = getCount(); i < cnt; ++i) {
            if (keyAt(i) == key) {
                // Only the first pair with exactly this key changes, with no wildcard matching;
                // field 1 is the value slot.
                set2D(value, i, 1);
                return;
            }
        }
        addPair(key, value);
    }

    /**
     * Adds the pairs not yet matched, as addAllMissing.
     */
    public PairSet merge(PairSet other) {
        return addAllMissing(other);
    }

    /**
     * Sorts the elements by key, then value.
     */
    public void sort() {
        final int dim = getElementSize();
        final int[] store = getArray();
        final int[] tmp = new int[dim];
        // Insertion sort over whole elements: each is copied to tmp, larger ones move up one slot,
        // and tmp fills the gap. (2,1),(1,5),(1,3) becomes (1,3),(1,5),(2,1). Only the first two
        // ints are compared, so a third int travels with its pair.
        for (int i = 1, cnt = getCount(); i < cnt; ++i) {
            System.arraycopy(store, i * dim, tmp, 0, dim);
            int j = i - 1;
            while (j >= 0 && (store[j * dim] > tmp[0] || (store[j * dim] == tmp[0] && store[j * dim + 1] > tmp[1]))) {
                System.arraycopy(store, j * dim, store, (j + 1) * dim, dim);
                --j;
            }
            System.arraycopy(tmp, 0, store, (j + 1) * dim, dim);
        }
    }

    public final int keyAt(int index) {
        return get2D(index, 0);
    }


    public final int valueAt(int index) {
        return get2D(index, 1);
    }


    // -2 acts as a wildcard when allowWildcards is set
    public final int indexOfPair(int key, int value, boolean allowWildcards) {
        // getSize counts ints, so pos steps by dim and pos / dim is the pair index; a match at pos
        // 4 is pair 2.
        int n = getSize();
        if (n > 0) {
            final int dim = getElementSize();
            final int[] store = getArray();
            for (int pos = 0; pos < n; pos += dim) {
                final int thisKey = store[pos];
                // Key and value are matched separately, so with wildcards (-2, 5) matches any
                // stored pair whose value is 5 or -2.
                if (key == thisKey || (allowWildcards && (key == -2 || thisKey == -2))) {
                    final int thisValue = store[pos + 1];
                    if (value == thisValue || (allowWildcards && (value == -2 || thisValue == -2))) {
                        return pos / dim;
                    }
                }
            }
        }
        return -1;
    }

    public final int indexOf(int key, int value) {
        return indexOfPair(key, value, true);
    }

    public final boolean containsPair(int key, int value) {
        return indexOf(key, value) != -1;
    }

    public boolean containsAll(PairSet other) {
        boolean result = false;
        // The first missing pair returns false; an empty other returns true.
        for (int i = 0, cnt = other.getCount(); i < cnt; ++i) {
            if (!containsPair(other.keyAt(i), other.valueAt(i))) {
                return result;
            }
        }
        result = true;
        return result;
    }

    public boolean containsAny(PairSet other) {
        boolean result = false;
        // An empty other gives false.
        for (int i = 0, cnt = other.getCount(); i < cnt; ++i) {
            if (containsPair(other.keyAt(i), other.valueAt(i))) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static int[] interleave(int[] keys, int value) {
        int n = keys.length;
        // Keys {1, 2} with value 9 give {1, 9, 2, 9}, the alternating form that PairSet(int[])
        // reads.
        int[] result = new int[2 * n];
        for (int i = 0, pos = 0; i < n; ++i) {
            result[pos++] = keys[i];
            result[pos++] = value;
        }
        return result;
    }

}
