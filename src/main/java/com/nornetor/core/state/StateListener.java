package com.nornetor.core.state;

/**
 * Is asked before, and told after, a StateSource changes state.
 */
public interface StateListener {

    boolean canChangeState(StateSource source, int from, int to);

    void onStateChanged(StateSource source, int from, int to);
}
