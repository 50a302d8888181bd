/*
 * Checks ObjectArray's growth, search, removal, insertion and null padding, and PairSet's
 * construction from a flat int array of key and value pairs, along with its null-skipping union
 * and its merge.
 */
package com.nornetor.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.nornetor.c.lookup.PairSet;

import org.junit.Test;

/** Edge cases of the array and lookup classes the scene graph and screens store in. */
public class ObjectArrayTest {

    @Test
    public void growsByItsBlockAndFindsFromAnIndex() {
        ObjectArray a = new ObjectArray(1, 2);
        Object x = "x", y = "y";
        a.add(x);
        a.add(y);
        a.add(x);
        assertEquals(3, a.size());
        assertEquals(0, a.indexOfFrom(x, 0));
        // indexOfFrom starts searching at the index it is given, so from 1 it passes over slot 0
        // and finds the second x at 2.
        assertEquals(2, a.indexOfFrom(x, 1));
        assertEquals(-1, a.indexOfFrom("z", 0));
        // removeAt returns the removed element and shifts the later ones down, so x moves from
        // slot 2 to slot 1.
        assertSame(y, a.removeAt(1));
        assertEquals(2, a.size());
        assertSame(x, a.get(1));
    }

    @Test
    public void setPadsWithNullsAndInsertShifts() {
        ObjectArray a = new ObjectArray(2, 2);
        a.add("a");
        // Inserting at 0 pushes "a" from slot 0 to slot 1.
        a.insert("b", 0);
        assertSame("b", a.get(0));
        assertSame("a", a.get(1));
        // addNulls appends two null slots, which takes the size from 2 to 4.
        a.addNulls(2);
        assertEquals(4, a.size());
        assertNull(a.get(3));
    }

    @Test
    public void pairSetUnionKeepsDuplicatesWhileMergeAddsOnlyMissingPairs() {
        // The array is read as pairs, 508,10 and 540,0, which gives two entries, and keyAt(1) is
        // 540.
        PairSet a = new PairSet(new int[] {508, 10, 540, 0});
        assertEquals(2, a.size());
        assertEquals(540, a.keyAt(1));
        PairSet b = new PairSet(new int[] {540, 0, 45, 1});
        // union skips null sets and keeps the shared 540,0 pair twice, 2 + 2 = 4; a union of
        // nothing but nulls gives null.
        assertEquals(4, PairSet.union(new PairSet[] {a, null, b}).size());
        assertNull(PairSet.union(new PairSet[] {null}));
        // merge adds only b's missing pair 45,1, so a grows from 2 entries to 3.
        a.merge(b);
        assertEquals(3, a.size());
    }
}
