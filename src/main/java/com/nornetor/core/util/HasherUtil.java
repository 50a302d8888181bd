package com.nornetor.core.util;

import com.nornetor.array.ObjectArray;

/**
 * Hasher helpers; hashOf gives 0 for equal settings.
 */
public abstract class HasherUtil {

    /**
     * True when both are null, or when a.hashOf(b) is 0, as Comparisons.sameHash.
     */
    public static boolean equal(Hasher a, Hasher b) {
        return Comparisons.sameHash(a, b);
    }

    /**
     * The cached entry equal to src, or src itself after adding it to the cache, as
     * Comparisons.findOrAdd.
     */
    public static Hasher intern(ObjectArray cache, Hasher src) {
        return Comparisons.findOrAdd(cache, src);
    }
}
