package com.nornetor.core.game.play.cue;

import com.nornetor.c.n.anim.AnimChannelList;

/**
 * The animation controller of a level's building; reset puts its channels back to the start.
 */
public class LevelController extends AnimChannelList {
    public LevelController(int numEntries) {
        super(numEntries);
    }

    public LevelController(LevelController source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new LevelController(this);
    }
}
