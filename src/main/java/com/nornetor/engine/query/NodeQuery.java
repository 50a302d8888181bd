package com.nornetor.engine.query;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitOps;

/**
 * Queries over child lists.
 */
public abstract class NodeQuery {

    /**
     * Collects the holders of list, from start on, whose flags pass BitOps.testMode with flags and
     * mode. The owner's world transform is taken for queries by position; a flag query does not
     * need it.
     *
     * @param matches Optional array receiving the matches.
     * @return The number of matches.
     */
    public static int collectFlagged(ObjectArray list, int flags, int mode, int start,
            Object worldTransform, ObjectArray matches) {
        return BitOps.countMatchingInList(list, flags, mode, start, list.size() - start, matches);
    }
}
