/*
 * Base for a sound entry tied to one channel id. An optional filter decides which updates rebind
 * it, and getSoundIndex picks among its variants at random.
 */
package com.nornetor.audio;

import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;

public abstract class SoundEntry {
	private final int channelId;
	protected final PairSet filter;
	
	public SoundEntry(int aChannelId, PairSet aFilter) {
		channelId = aChannelId;
		filter = aFilter;
	}
	
	public final int getChannelId() {
		return channelId;
	}
	
	public final boolean matches(PairSet aSet) {
		// A null filter matches every set.
		return filter == null || filter.containsAny(aSet);
	}
	
	public final int getSoundIndex() {
		int count = getCount();
		int index = count == 1 ? 0 : MathUtil.nextInt(count);
		return getSoundIndexAt(index);
	}
	
	public abstract int getSoundIndexAt(int anIndex);
	public abstract void bind(AudioChannel aChannel);
	public abstract int getCount();
}
