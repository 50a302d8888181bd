/*
 * An abstract layer that adds nothing to MatrixStack; ObjectStack extends it.
 */
package com.nornetor.c.q.matrix;

public abstract class FixedStack extends MatrixStack {}
