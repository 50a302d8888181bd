/*
 * Fills the cue table once the base disposal has run. Fixed effect cues go on channel 2 under ids
 * from 0 to 18, some limited by entity filters and some with several variants. Channel 3 gets
 * music cues whose file names subclasses may qualify through getLevelName and getThemeName.
 */
package com.nornetor.audio.cue;

import com.nornetor.audio.AudioMixer;
import com.nornetor.c.l.effect.SoundManager;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.aa.path.PathUtil;

/**
 * Specifies the sound cues of the level.
 * 
 */
public class SoundCueSheet extends SoundManager {
    public SoundCueSheet(AudioMixer mixer, AbstractBuilding level) {
    	super(mixer, level);
    }
    
    @Override
    public void dispose() {
    	super.dispose();
    	// A null filter registers the cue without any entity filter.
    	addSound(2, 0, null, 
    			"Launcher_Launch_0");
    	addSound(2, 1, null, 
    			"Launcher_Move_0");
    	addSound(2, 2, null, 
    			"Launcher_AmmoChange_0");
    	addSound(2, 3, null, 
    			"Pop_0");
    	addSound(2, 4, 
    			new PairSet(new int[] { 20025, -2 }), 
    			"HomeIn_0");
    	addSound(2, 5, 
    			new PairSet(new int[] { 20022, -2 }), 
    			"Stick_0");
    	addSound(2, 6, 
    			new PairSet(new int[] { 20019, -2 }), 
    			"Surge_0");
    	addSound(2, 7, 
    			new PairSet(new int[] { 20029, -2 }), 
    			"Thrust_0");
    	addSound(2, 8, null, 
    			"Explosion_m_0");
    	addSound(2, 9, null, 
    			"Explosion_l_0");
    	addSound(2, 10, null, 
    			"Explosion_Precision_0");
    	// The trailing count registers two variants of the bounce cue.
    	addSound(2, 11, 
    			new PairSet(new int[] { 20026, -2 }), 
    			"Bouncer_Bounce", 2);
    	// One filter object is shared by all three enemy cues.
    	PairSet enemies = new PairSet(new int[] { 20030, -2 });
    	addSound(2, 13, enemies, "Enemy_Ouch_0");
    	addSound(2, 14, enemies, "Enemy_Ouch_1");
    	addSound(2, 16, enemies, "Enemy_Miss", 4);
    	addSound(2, 17, null, "AmmoBonus");
    	addSound(2, 18, 
    			new PairSet(new int[] { 20031, -2 }), 
    			"Pickup_Currency_0");
    	
    	// Null by default, so the level cues keep their bare prefixes.
    	String levelName = getLevelName();
    	addSound(3, 19, 
    			null, 
    			resolveCueName("LevelStart", levelName, "mp3"));
  	  	addSound(3, 20, 
  	  			null, 
  	  			resolveCueName("LevelComplete", levelName, "mp3"));
  	  	addSound(3, 21, 
  	  			null, 
  	  			resolveCueName("BGTheme", getThemeName(), "mp3"));
    }

	/**
	 * Joins the prefix and the qualifier with an underscore before qualifying with the extension:
	 * LevelStart and Forest give LevelStart_Forest, and a null qualifier leaves the prefix alone.
	 */
	protected String resolveCueName(String prefix, String qual, String ext) {
		if (qual != null) {
			prefix = prefix + "_" + qual;
		}
		return PathUtil.qualify(prefix, ext);
	}

	/**
	 * Hook for subclasses; returning null leaves the cue name without a suffix.
	 */
	protected String getThemeName() {
		return null;
	}

	protected String getLevelName() {
		return null;
	}

	/** Registers a cue under the id on the channel, played for the entities the filter names. */
	protected final void addSound(int channel, int id, PairSet filter, String name) {
		addEntry(channel, id, filter, name);
	}

	/** As above, with count variants of the cue. */
	protected final void addSound(int channel, int id, PairSet filter, String name, int count) {
		addEntry(channel, id, filter, name, count);
	}
}
