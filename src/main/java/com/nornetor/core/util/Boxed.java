/*
 * Mutable holder for one Object value, with static factories and a copy that makes a new holder
 * sharing the same value reference.
 */
package com.nornetor.core.util;

public class Boxed implements Copyable {

    public Object value;

    public Boxed() {
    }

    public Boxed(Boxed src) {
        this.value = src.value;
    }

    public static Boxed of(Object value) {
        Boxed b = new Boxed();
        b.value = value;
        return b;
    }

    public static Boxed ofInt(int value) {
        return of(Integer.valueOf(value));
    }

    public Object copy() {
        return new Boxed(this);
    }
}
