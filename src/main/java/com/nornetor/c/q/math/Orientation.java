package com.nornetor.c.q.math;

/**
 * Base class for orientation representations.
 */
public class Orientation {}
