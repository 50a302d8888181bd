package com.galnerio.fling.game;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.audio.cue.SoundCueSheet;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.game.core.GameLevel;

public class DefaultScene extends SoundCueSheet
{
    public DefaultScene(AudioMixer mixer, AbstractBuilding building)
    {
        super(mixer, building);
    }


    @Override
    public void dispose()
    {
        super.dispose();
        setupRules();
    }


    /** Hook for the game's own cues, registered after the sheet's. */
    protected void setupRules()
    {
    }


    protected final void addRule(int channel, int id, PairSet filter, String name, int count)
    {
        addSound(channel, id, filter, name, count);
    }


    /** The level this sheet plays for. */
    protected final GameLevel getHost()
    {
        return getOwner();
    }


    /** Names the background theme; null leaves it unqualified. */
    protected String getHeroKind()
    {
        return null;
    }


    /** Names the level start and complete cues; null leaves them unqualified. */
    protected String getSurfaceName()
    {
        return null;
    }


    @Override
    protected String getThemeName()
    {
        return getHeroKind();
    }


    @Override
    protected String getLevelName()
    {
        return getSurfaceName();
    }
}
