/*
 * Empty abstract base type with no members, extended by EmptyShape.
 */
package com.nornetor.c.q.shape;

public abstract class Shape {
}
