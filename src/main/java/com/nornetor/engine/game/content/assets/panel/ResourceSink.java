package com.nornetor.engine.game.content.assets.panel;

import com.nornetor.graphics.sprite.FrameSet;

/**
 * Receives the frame sets that resource registration code defines.
 */
public interface ResourceSink {

    void add(FrameSet set);
}
