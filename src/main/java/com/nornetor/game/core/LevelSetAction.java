package com.nornetor.game.core;

import com.nornetor.audio.AudioMixer;
import com.nornetor.audio.SoundTrack;
import com.nornetor.c.lookup.PairSet;

/**
 * Action attached to an owning game level.
 */
public abstract class LevelSetAction extends SoundTrack
{
    /**
     * Stays -1 until a position is assigned.
     */
    public int orderIndex = -1;

    private final GameLevel owner;

	/** 
     * Levels owner instance must exists to construct action. 
	*/
	public LevelSetAction(AudioMixer pool, String imageName, GameLevel owner)
	{
        super(pool, imageName);
		// Final, so getOwner returns this same level for the action's whole life.
		this.owner = owner;
	}
    /** Provides access to owner class for internal operations */
    protected final GameLevel getOwner()
    {
        return owner;
    }

    /**
     * Updates the display entries for a given level.
     * @param entries the display entries.
     * @param level the level being rendered.
     */
    public void renderLevel(PairSet entries, StructLevel level)
    {
        // The default ignores level and only updates entries; overrides can make use of the level.
        updateEntries(entries);
    }

    public void prepare()
    {
        reset();
    }

    public final int lookup(int id, boolean force, int[] state)
    {
        return playEntryAuto(id, force, state);
    }

    public final int lookup(int channel, int voice, int priority, boolean force, int[] state)
    {
        return playChannelVoice(channel, voice, priority, force, state);
    }

    public final void release(int channel, int voice)
    {
        stopChannelVoice(channel, voice);
    }

    public final int playOnce(int id)
    {
        return playEntryDefault(id);
    }

    public final int play(int id, int index, int priority)
    {
        return playEntrySimple(id, index, priority);
    }

    public final void stop(int id, int voice)
    {
        stopEntry(id, voice);
    }

}
