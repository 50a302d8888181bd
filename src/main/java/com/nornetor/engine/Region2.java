package com.nornetor.engine;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.CellKey;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;

/**
 * A grid cell with an optional hit test.
 */
public class Region2 implements CellKey {
    /**
     * row() returns tileX and column() returns tileY. Keep this mapping consistent with GridUtils
     * keys.
     */
    private final int tileX;
    private final int tileY;
    // optional 2-d predicate op
    private final PairSet hitTester;

    public Region2(int tx, int ty, PairSet pdet) {
        tileX = tx;
        tileY = ty;
        hitTester = pdet;
    }

    public Region2(int tx, int ty) {
        this(tx, ty, null);
    }

    @Override
    public int row() {
        return tileX;
    }

    @Override
    public int column() {
        return tileY;
    }

    /**
     * Test whether the cell cellX,cellY matches this tile and the pair
     * hitX,hitY passes the optional hit test.
     * 
     * @param hitX
     * @param hitY
     * @param cellX
     * @param cellY
     * @return
     */
    public boolean containsPoint(int hitX, int hitY, int cellX, int cellY) {
        // The cell must match first. A null hitTester accepts any point inside the matching cell.
        return GridUtils.matchesKey(tileX, tileY, cellX, cellY)
        // test actual tap coords
                && (hitTester == null || hitTester.containsPair(hitX, hitY));
    }

    public static boolean anyContains(ObjectArray tiles, int hitX, int hitY, int cellX, int cellY) {
        int sz = tiles.size();
        for (int j = 0; j < sz; j++) {
            // Every element must be a Region2, otherwise the cast throws ClassCastException.
            // Returns at the first match; an empty array gives false.
            if (((Region2) tiles.get(j)).containsPoint(hitX, hitY, cellX, cellY)) {
                return true;
            }
        }
        return false;
    }

    private static final ArrayFactory ARRAY_FACTORY = new ArrayFactory() {

        @Override
        public Object[] newArray(int len) {
            // Arrays built through this factory are Region2[], so storing any other type throws
            // ArrayStoreException.
            return new Region2[len];
        }

    };

    public static ArrayFactory getArrayFactory() {
        return ARRAY_FACTORY;
    }

}
