/*
 * Plays one voice on the MediaPlayer of a MediaPlayerHandle, repeating each Voice operation on
 * that player after the base class has run. Completion without looping moves the voice to state 4,
 * and disposal stops the player and detaches the listener before the base disposal.
 */
package com.nornetor.android.audio;

import android.media.MediaPlayer;

import com.nornetor.audio.AudioMath;
import com.nornetor.audio.Voice;

public class MediaPlayerVoice extends Voice implements
MediaPlayer.OnCompletionListener {
    //  fields
    private static final float[] volumeBuffer = new float[2];
    private MediaPlayer player;
    
    //  construction
    public MediaPlayerVoice(MediaPlayerLoader engine, int voiceId,
    MediaPlayerHandle mediaHandle) {
        super(engine, voiceId, mediaHandle);
        player = mediaHandle.getPlayer();
        player.setOnCompletionListener(this);
    }
    
    //  callbacks
    @Override
    protected void onDispose() {
        player.stop();
        player.setOnCompletionListener(null);
        super.onDispose();
    }
    
    //  operations
    @Override
    public void setLoop(boolean loop) {
        // State is read before super.setLoop can change it: in state 2 the player only rewinds, in
        // state 4 it rewinds and restarts, otherwise it starts from where it is.
        int oldState = state;
        super.setLoop(loop);
        player.setLooping(loop);
        if (oldState==2) player.seekTo(0);
        else {
            if (oldState==4) player.seekTo(0);
            player.start(); }
    }
    
    @Override
    public void pause() {
        super.pause();
        player.pause();
    }
    
    @Override
    public void resume() {
        super.resume();
        player.start();
    }
    
    @Override
    public void finish() {
        super.finish();
        player.pause();
    }
    
    @Override
    public void setVolumeAndPan(float volume, float pan) {
        super.setVolumeAndPan(volume, pan);
        float k = getVolumeScale();
        AudioMath.computePan(pan, volumeBuffer);
        // Each channel is its pan gain times the voice's volume scale.
        player.setVolume(volumeBuffer[0]*k, k*volumeBuffer[1]);
    }
    
    @Override
    public void onCompletion(MediaPlayer player) {
        if (!loop) setState(4);
    }
}
