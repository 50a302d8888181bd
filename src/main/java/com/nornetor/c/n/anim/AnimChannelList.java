package com.nornetor.c.n.anim;

import com.nornetor.array.ObjectArray;
import com.nornetor.core.util.Copyable;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.ObjectCopier;

/**
 * Manages several AnimChannels and passes their values to a sampler.
 * The last sample time and its result are kept, so sampling again at the
 * same time doesn't re-run the channels.
 */
public class AnimChannelList implements Copyable, Disposable {
	/**
	 * One static array serves every list, so a sampler must not keep the array it gets for type
	 * 10.
	 */
	private static final float[] scratch = new float[1];
	
	private ObjectArray channels;
	
	private int lastKey;
	private int lastResult;

	
	public AnimChannelList(int numEntries) {
		channels = new ObjectArray(numEntries);
		// lastKey starts at MIN_VALUE so the first evaluate at any other time runs the channels.
		reset();
	} 
	
	public AnimChannelList() {
		this(2);
	}
	
	
	public AnimChannelList(AnimChannelList source) {
		// The cache is copied too, so the copy returns the cached rate for the same time without
		// sampling.
		this.channels = (ObjectArray) ObjectCopier.copyOf(source.channels);
		 
		lastKey = source.lastKey;
		lastResult = source.lastResult;
	}
	
	@Override
	public Object copy() {
		return new AnimChannelList(this);
	}
	
	@Override
	public void dispose() {
		channels.clear();
		// Afterwards size() is 0 and evaluate at a new time returns MAX_VALUE.
		channels = null;
	}
	
	/**
	 * Resets sampling for the start of a new set of reads.
	 */
	public void reset() {
		lastKey = Integer.MIN_VALUE;
		lastResult = Integer.MAX_VALUE;
	} 
	
	/**
	 * @param channel Channel to add.  We don't copy this. 
	 */
	public void addChannel(AnimChannel channel) {
		channels.add(channel);
	}
	
	
	public final AnimChannel channelAt(int index) {
		return (AnimChannel) channels.get(index);
	}


	public final int size() {
		return (channels == null) ? 0 : channels.size();
	}
	
	public final int getLastKey() {
		return lastKey;
	}
	
	
	/**
	 * Samples all managed animation channels at the given time and passes
	 * their values to the sampler.
	 * @return how many ticks these values can be re-used.
	 */
	public int evaluate(AnimSampler sampler, int time) {
		
		int count = -1, rate = Integer.MAX_VALUE; 
		
		if (time == lastKey) {
			rate = lastResult;
		} else { 
			lastKey = time;
			if (channels != null) { 
				count = channels.size();
		 
				// Every channel is sampled before any values reach the sampler.
				rate = AnimChannel.combineMin(time, Integer.MAX_VALUE, channels);
		
				for (int i = 0; i < count; i++) {

					AnimChannel channel = (AnimChannel) channels.get(i);
 
					int code = channel.type; 
					
					float[] values = channel.values;
					
					// frame channels carry only their key index
					if ((values == null) && (code == 10)) {
						// A type 10 channel with no values passes its segment index as a float, -1
						// when no segment was found.
						scratch[0] = channel.index;
						values = scratch;
					}
		
					if (values != null) { 
						sampler.readFloats(code, values);
					} 
				} 
			} else {
				rate = Integer.MAX_VALUE;
			}
			
			// Cached even with no channels, so a repeat time skips all work.
			lastResult = rate; 
		}

		return rate;
	} 
 
}
