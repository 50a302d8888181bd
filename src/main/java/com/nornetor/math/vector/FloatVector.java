/*
 * An empty abstract layer between VectorBase and the Vector2, Vector3 and Vector4 classes.
 */
package com.nornetor.math.vector;

public abstract class FloatVector extends VectorBase {}
