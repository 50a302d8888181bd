/*
 * Groups sound entries by id under a name prefix and plays them on the mixer's channels. Entries
 * are added with names prefixed by the track name. updateEntries then binds each matching entry to
 * its channel so its variants get voice indices. Play calls pick a variant, look up its index and
 * ask the channel to start it. A disabled track plays nothing and returns 0, and reset enables it
 * again.
 */
package com.nornetor.audio;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.mathutil.MathUtil;

public class SoundTrack {
	private final String name;
	private final AudioMixer mixer;
	private boolean enabled;
	private ObjectArray entries;
	/**
	 * One count per channel id, so entry channel ids must lie in 0 to 3.
	 */
	private final int entryCounts[];
	
	public SoundTrack(AudioMixer aMixer, String aName) {
		entries = new ObjectArray(8, 32);
		entryCounts = new int[4];
		mixer = aMixer;
		name = aName;
	}
	
	public void reset() {
		onReset();
		setEnabled(true);
	}
	
	public void setEnabled(boolean aFlag) {
		enabled = aFlag;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String qualifyName(String aName) {
		// Plain concatenation: a track named ui and a name click give uiclick.
		return name + aName;
	}
	
	public final AudioChannel getChannel(int anIndex) {
		return mixer.getChannel(anIndex);
	}
	
	protected final int findSoundIndex(int aChannelId, String aSoundName) {
		int result = -1;
		if (aSoundName != null) {
			// The channel at this id must be present here, unlike the play methods, which skip a
			// missing channel.
			AudioChannel channel = mixer.getChannel(aChannelId);
			aSoundName = qualifyName(aSoundName);
			result = channel.playNamed(aSoundName);
		}
		return result;
	}
	
	protected void onReset() {
	}
	
	public void setEntry(int anId, SoundEntry anEntry) {
		// Replacing an entry moves its count from the old entry's channel to the new one's;
		// setting null only removes the old count.
		SoundEntry oldEntry = getEntry(anId);
		if (oldEntry != null) {
			int channelId = oldEntry.getChannelId();
			entryCounts[channelId]--;
		}
		entries.set(anEntry, anId);
		if (anEntry != null)
			entryCounts[anEntry.getChannelId()]++;
	}
	
	public SoundEntry addEntry(int aChannelId, int anId, PairSet aFilter, String aName, int aCount) {
		ArraySoundEntry result = new ArraySoundEntry(aChannelId, aFilter, qualifyName(aName), aCount);
		setEntry(anId, result);
		return result;
	}
	
	public SoundEntry addEntry(int aChannelId, int anId, String aName, int aCount) {
		return addEntry(aChannelId, anId, null, aName, aCount);
	}
	
	public SoundEntry addEntry(int aChannelId, int anId, PairSet aFilter, String aName) {
		return addEntry(aChannelId, anId, aFilter, aName, 1);
	}
	
	public SoundEntry addEntry(int aChannelId, int anId, String aName) {
		return addEntry(aChannelId, anId, null, aName);
	}
	
	public final SoundEntry addCountedEntry(int aChannelId, int anId, String aName, int aCount) {
		return addEntry(aChannelId, anId, aName, aCount);
	}
	
	public final SoundEntry getEntry(int anId) {
		entries.ensureSize(anId + 1);
		return (SoundEntry)entries.get(anId);
	}
	
	public final int getEntryCount(int aChannelId) {
		return entryCounts[aChannelId];
	}
	
	public void updateEntries(PairSet aFilter) {
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			SoundEntry entry = (SoundEntry)entries.get(i);
			if (entry != null && entry.matches(aFilter)) {
				AudioChannel channel = getChannel(entry.getChannelId());
				// Binding loads every variant by name through the channel, so it must run before
				// play calls can find voice indices. Unbound variants stay -1 and play nothing.
				entry.bind(channel);
			}
		}
	}
	
	public final int playChannelVoice(int aChannelId, int aVoiceId, int aPriority, boolean aForce, int[] aState) {
		int result = 0;
		if (enabled) {
			AudioChannel channel = getChannel(aChannelId);
			if (channel != null) {
				if (aState != null)
					aState[0] = channel.getVoiceState(aVoiceId);
				// Plays at volume 1.0 with centre pan. aForce goes to the channel, which also uses
				// it as the voice's loop flag.
				result = channel.startVoiceOnce(aVoiceId, 1.0f, 0.0f, aPriority, aForce);
			}
		}
		return result;
	}
	
	public final int playEntry(SoundEntry anEntry, int anIndex, int aPriority, boolean aForce, int[] aState) {
		int result = 0;
		// -1 asks MathUtil.nextInt(count) for a variant. When the chosen variant's voice index is
		// -1, nothing plays and 0 comes back.
		if (anIndex == -1) {
			int count = anEntry.getCount();
			anIndex = MathUtil.nextInt(count);
		}
		int voiceIndex = anEntry.getSoundIndexAt(anIndex);
		if (voiceIndex != -1)
			result = playChannelVoice(anEntry.getChannelId(), voiceIndex, aPriority, aForce, aState);
		return result;
	}
	
	public final int playEntryById(int anId, int anIndex, int aPriority, boolean aForce, int[] aState) {
		int result = 0;
		SoundEntry entry = getEntry(anId);
		if (entry != null)
			result = playEntry(entry, anIndex, aPriority, aForce, aState);
		return result;
	}
	
	public final int playEntrySimple(int anId, int anIndex, int aPriority) {
		return playEntryById(anId, anIndex, aPriority, false, null);
	}
	
	public final int playEntryAuto(int anId, boolean aForce, int[] aState) {
		// Default plays use a random variant and priority 2, the same priority that playSound
		// uses.
		return playEntryById(anId, -1, 2, aForce, aState);
	}
	
	public final int playEntryDefault(int anId) {
		return playEntryAuto(anId, false, null);
	}
	
	public final int play(int anId) {
		return playEntryDefault(anId);
	}
	
	public final int play(int anId, boolean aForce, int[] aState) {
		return playEntryAuto(anId, aForce, aState);
	}
	
	public final int playChannelSound(int aChannelId, int aSoundId) {
		int result = 0;
		if (enabled) {
			AudioChannel channel = getChannel(aChannelId);
			// playSound only refreshes a voice that already holds this id in a slot; it does not
			// start a new one.
			if (channel != null)
				result = channel.playSound(aSoundId);
		}
		return result;
	}
	
	public final int playEntryChannelSound(int anId, int aSoundId) {
		int result = 0;
		SoundEntry entry = getEntry(anId);
		if (entry != null)
			result = playChannelSound(entry.getChannelId(), aSoundId);
		return result;
	}
	
	/**
	 * Resumes a voice started for the entry: the id comes back while the channel still holds it,
	 * otherwise 0.
	 */
	public final int resume(int anId, int aSoundId) {
		return playEntryChannelSound(anId, aSoundId);
	}
	
	public final void stopChannelVoice(int aChannelId, int aVoiceId) {
		AudioChannel channel = getChannel(aChannelId);
		if (channel != null)
			channel.stopVoice(aVoiceId);
	}
	
	public final void stopEntry(int anEntryId, int aVoiceId) {
		SoundEntry entry = getEntry(anEntryId);
		if (entry != null)
			stopChannelVoice(entry.getChannelId(), aVoiceId);
	}
}
