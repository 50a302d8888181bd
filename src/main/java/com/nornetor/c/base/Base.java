package com.nornetor.c.base;

/**
 * The top of the object hierarchy. An empty abstract base class.
 */
public abstract class Base {

}
