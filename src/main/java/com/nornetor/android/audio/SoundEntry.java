/*
 * Record of one SoundPool sample: load id, resolved path, parsed WAV header and its duration,
 * which stays Integer.MIN_VALUE until set.
 */
package com.nornetor.android.audio;

import com.nornetor.audio.WaveHeader;

class SoundEntry {
    //  fields
    public final int id;                //  loaded-id
    public final String name;           //  sample-name
    public int duration = Integer.MIN_VALUE;
    public WaveHeader data;
    
    //  construction
    public SoundEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
