/*
 * Wraps one MediaPlayer as a sound source of the engine, adding flag 32 on creation and releasing
 * the player when the source is disposed, so the handle owns the player's lifetime.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioEngine;
import com.nornetor.audio.SoundSource;

public class MediaPlayerHandle extends SoundSource {
    //  fields
    private final MediaPlayer player;
    
    //  construction
    protected MediaPlayerHandle(AudioEngine engine, MediaPlayer player) {
        super(engine);
        this.player = player;
        addFlags(32);
    }
    
    //  callbacks
    @Override
    protected void onDispose() {
        super.onDispose();
        player.release();
    }
    
    public final MediaPlayer getPlayer() { return player; }
}
