package com.nornetor.core.state;

import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

/**
 * Is asked before, and told after, a StateSource changes state. As a node's Visitor it gets the
 * node's state changes: acceptAll asks canChangeState and visitAll tells onStateChanged.
 */
public interface StateListener extends Visitor {

    boolean canChangeState(StateSource source, int from, int to);

    void onStateChanged(StateSource source, int from, int to);

    default boolean acceptAll(Element root, int from, int to) {
        return canChangeState((StateSource) root, from, to);
    }

    default void visitAll(Element root, int from, int to) {
        onStateChanged((StateSource) root, from, to);
    }
}
