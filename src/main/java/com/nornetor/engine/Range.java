package com.nornetor.engine;

import com.nornetor.c.flags.BitFlags;
import com.nornetor.core.util.Copyable;

/**
 * Identifies a scene-id and conditions for a rule
 * 
 */
public class Range extends BitFlags implements Copyable {
    private int minValue;
    private int maxValue;
    private ScreenArgs rule;

    /**
     * Construct from a base rule
     * 
     * @param min
     * @param max
     * @param flags
     * @param other
     */
    public Range(int min, int max, int flags, ScreenArgs other) {
        minValue = min;
        maxValue = max;
        addFlags(flags);
        rule = other;
    }


    public Range(int min, int flags, ScreenArgs other) {
        // maxValue is 0 in this form.
        this(min, 0, flags, other);
    }

    /**
     * Construct with a default rule
     * 
     * @param min
     * @param flags
     */
    public Range(int min, int flags) {
        // Each range built this way gets its own new ScreenArgs.
        this(min, flags, new ScreenArgs());
    }

    public Range(Range other) {
        super(other);
        // copy another rule.
        minValue = other.minValue;
        maxValue = other.maxValue;
        // The copy shares the same ScreenArgs instance with the source; only the reference is
        // taken.
        rule = other.rule;
    }

    @Override
    public Object copy() {
        return new Range(this);
    }

    public final int getMinValue() {
        return minValue;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    /**
     * Get the base rule associated with this range.
     * 
     * @return
     */
    public final ScreenArgs getRule() {

        return rule;
    }

}
