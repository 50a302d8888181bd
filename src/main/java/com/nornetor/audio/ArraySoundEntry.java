/*
 * Keeps a named sound entry with a fixed number of variants, each mapped to a channel voice index
 * that stays -1 until bind looks it up by name.
 */
package com.nornetor.audio;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.lookup.PairSet;

public class ArraySoundEntry extends SoundEntry {
	protected final String name;
	private final int[] indices;
	
	public ArraySoundEntry(int aChannelId, PairSet aFilter, String aName, int aCount) {
		super(aChannelId, aFilter);
		name = aName;
		indices = new int[aCount];
		ArrayUtil.fillInts(indices, -1, 0, aCount);
	}
	
	@Override
	public final int getCount() {
		return indices.length;
	}
	
	public final String getSoundName(int anIndex) {
		// With three variants of name hit the names are hit_0, hit_1 and hit_2, and a single
		// variant uses hit alone.
		return indices.length == 1 ? name : name + '_' + anIndex;
	}
	
	@Override
	public void bind(AudioChannel aChannel) {
		for (int i = 0; i < indices.length; i++) {
			String name = getSoundName(i);
			if (name != null)
				indices[i] = aChannel.playNamed(name);
		}
	}
	
	@Override
	public final int getSoundIndexAt(int anIndex) {
		return indices[anIndex];
	}
}
