package com.galnerio.fling.game;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.SoundCueSheet;

public class DefaultScene extends SoundCueSheet
{
    public DefaultScene(AudioMixer mixer, AbstractBuilding building)
    {
        super(mixer, building);
    }


    @Override
    protected void attachToSound()
    {
        super.attachToSound();
    }
}
