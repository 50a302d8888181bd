package com.nornetor.c.visit;

/**
 * A generic interface for referring to containers of
 * objects to visit. It is used at the root node of the
 * visitor's 'acceptAll' call.
 */
public interface Element
{
}
