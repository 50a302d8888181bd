package com.nornetor.game.locale;

/**
 * Tag code arithmetic.
 */
public abstract class TagCodes {

    /**
     * Adds index to the last character of a tag: ("ab_0", 2) gives "ab_2".
     */
    public static int combine(int baseTag, int index) {
        return baseTag + index;
    }
}
