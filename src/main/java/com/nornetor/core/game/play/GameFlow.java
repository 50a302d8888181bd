package com.nornetor.core.game.play;

/**
 * Step-wise flow of a level: getState reports the current step, advance moves to the next one.
 */
public interface GameFlow {

    int getState();

    void advance();
}
