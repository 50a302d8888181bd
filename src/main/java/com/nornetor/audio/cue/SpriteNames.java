/*
 * Maps a size to a suffix: 0 or less gives _sz2, 1 to 3 gives _sz1, and above 3 gives _sz0, so
 * sizedName("x", 2) is "x_sz1".
 */
package com.nornetor.audio.cue;

public abstract class SpriteNames {
    public static String sizedName(String id, int sz) {
        if (sz <= 0) return id + "_sz2";
        if (sz <= 3) return id + "_sz1";
        return id + "_sz0";
    }
}
