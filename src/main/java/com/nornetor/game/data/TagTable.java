/*
 * Forwards to TagUtil.fillTags unchanged and returns whatever array it returns.
 */
package com.nornetor.game.data;

import com.nornetor.tag.TagUtil;

/**
 * Tag tables, as TagUtil.
 */
public abstract class TagTable {

    public static int[] fillTags(int baseTag, int startNum, int[] arr) {
        return TagUtil.fillTags(baseTag, startNum, arr);
    }
}
