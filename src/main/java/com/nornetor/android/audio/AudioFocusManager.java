/*
 * Builds the audio mixer on a MediaPlayerLoader and ties it to Android audio focus: the
 * constructor requests lasting focus on the music stream, the volume set follows focus changes,
 * and a reset gives focus back if it is still held.
 */
package com.nornetor.android.audio;

import android.content.Context;
import android.media.AudioManager;

import com.nornetor.audio.AudioMixer;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;

public class AudioFocusManager extends AudioMixer implements AudioManager.OnAudioFocusChangeListener {
    //  fields
    private final AudioManager audioManager;
    /**
     * Set only when the focus request was granted and cleared on reset, so abandonAudioFocus runs
     * at most once per grant.
     */
    private boolean hasFocus;
    
    //  construction
    public AudioFocusManager(ResourceBank resources, Context context) {
        super(new MediaPlayerLoader(resources, context));
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) hasFocus = true;
    }
    
    //  callbacks
    @Override
    protected void onReset() {
        super.onReset();
        if (hasFocus) {
            audioManager.abandonAudioFocus(this);
            hasFocus = false; }
    }
    
    @Override
    protected void configure(PropertyMap properties) {
        super.configure(properties);
        properties.putBoolean("supportAudio", true);
        properties.putBoolean("supportAudioVolume", true);
    }
    
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent or transient loss selects volume set false and gain selects true; other codes,
        // such as loss with ducking allowed, change nothing.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            selectVolumeSet(false);
            break;
        
        case AudioManager.AUDIOFOCUS_GAIN:
            selectVolumeSet(true);
            break; } } }
