/*
 * Marks a Binding subtype that adds no members of its own.
 */
package com.nornetor.c.iter;

public interface Bindable extends Binding
{
}
