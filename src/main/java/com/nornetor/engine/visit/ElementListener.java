package com.nornetor.engine.visit;

import com.nornetor.c.visit.Visitor;

/**
 * A listener that is told of the state changes of the elements it is added to.
 */
public interface ElementListener extends Visitor {
}
