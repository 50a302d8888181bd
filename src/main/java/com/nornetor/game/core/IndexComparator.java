/*
 * Abstract ordering of two int indexes, implemented by GridIndexer.
 */
package com.nornetor.game.core;

public abstract class IndexComparator {
    public abstract int compare(int i, int i2);
}
