package com.nornetor.core.scene;

import com.nornetor.c.visit.Visitor;

/**
 * Visitor an item hands its node events to; null detaches it.
 */
public interface NodeHandler extends Visitor {
}
