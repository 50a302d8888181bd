package com.nornetor.game.core;

/**
 * Immutable int wrapped as a copyable item. Equality uses the raw value, while ordering is
 * delegated to the factory comparator from GameManager.
 */
public class IntValue extends BaseItem {
    private final int value;

    public IntValue(int value) {
        this.value = value;
    }

    public IntValue(IntValue src) {
        super(src);
        this.value = src.value;
    }

    @Override
    public Object copy() {
        return new IntValue(this);
    }

    @Override
    public boolean equals(Object another) {
        // Anything that is not an IntValue, including null, is unequal.
        return another instanceof IntValue ? isEqualTo((IntValue) another) : false;
    }

    public boolean isEqualTo(IntValue another) {
        return this.value == another.value;
    }

    public int compareValue(IntValue another) {
        // The comparator's result codes decide the order, not plain subtraction.
        return GameManager.getFactory().compare(this.value, another.value);
    }

    @Override
    public int hashOf(Object another) {
        // A non-IntValue gives -1; otherwise it gives the comparison result.
        return another instanceof IntValue ? compareValue((IntValue) another) : -1;
    }

    public final int getValue() {
        return this.value;
    }
}
