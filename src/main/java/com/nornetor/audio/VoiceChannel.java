/*
 * Channel that plays sound sources through a fixed number of voice slots. playNamed loads a source
 * by name from the bank and returns its position in voiceList, creating a voice only the first
 * time a source is seen. That position is the index later passed to startVoiceOnce and
 * getVoiceState. startVoiceOnce places the voice in a slot and returns a fresh nonzero id, which
 * startVoice and stopVoice then use to find the slot.
 */
package com.nornetor.audio;

import com.nornetor.array.ObjectArray;
import com.nornetor.resource.ResourceBank;

public class VoiceChannel extends AudioChannel {
	private ResourceBank bank;
	private VoiceSlot[] voices;
	private int nextVoiceId;
	private ObjectArray voiceList;
	
	public VoiceChannel(AudioEngine anEngine, ResourceBank aBank, int aStreamCount) {
		super(anEngine, 0, aBank, aStreamCount);
		nextVoiceId = 1;
		bank = aBank;
		voices = new VoiceSlot[aStreamCount];
		for (int i = 0; i < aStreamCount; i++)
			voices[i] = new VoiceSlot();
		voiceList = new ObjectArray(aStreamCount, aStreamCount);
	}
	
	@Override
	protected void onDispose() {
		super.onDispose();
		int voiceCount = voiceList.size();
		for (int i = 0; i < voiceCount; i++) {
			Voice voice = (Voice)voiceList.get(i);
			if (voice != null) {
				// The source is read before dispose because Voice.onDispose sets it to null.
				SoundSource source = voice.getSource();
				voice.dispose();
				if (hasFlag(32)) {
					int index = bank.indexOfValue(source);
					if (index != -1)
						bank.releaseFully(index);
				}
				else
					bank.releaseByValue(source, true);
			}
		}
	}
	
	private VoiceSlot findSlotById(int anId) {
		VoiceSlot result = null;
		for (int i = 0; i < voices.length; i++) {
			if (voices[i].id == anId) {
				result = voices[i];
				break;
			}
		}
		return result;
	}
	
	private VoiceSlot findSlotByVoice(Voice aVoice) {
		VoiceSlot result = null;
		for (int i = 0; i < voices.length; i++) {
			if (voices[i].voice == aVoice) {
				result = voices[i];
				break;
			}
		}
		return result;
	}
	
	@Override
	public int playNamed(String aName) {
		int result = -1;
		SoundSource source = (SoundSource)bank.loadValueNow(aName, 10, 1);
		if (source != null) {
			int index = Voice.indexOfSource(voiceList, source);
			if (index != -1)
				result = index;
			else {
				AudioEngine engine = getEngine();
				Voice voice = engine.createVoice(source);
				if (voice != null) {
					voice.setVolumeIndex(getVolumeIndex());
					result = voiceList.size();
					voiceList.add(voice);
					// Adding a voice clears ready, so prepare must run again. The priority becomes
					// the number of listed voices.
					reset();
					setPriority(voiceList.size());
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onVolumeChange(float aVolume) {
		super.onVolumeChange(aVolume);
		for (int i = 0; i < voices.length; i++) {
			Voice voice = voices[i].voice;
			if (voice != null)
				voice.reapplyVolume();
		}
	}
	
	@Override
	public final int startVoiceOnce(int anIndex, float aVolume, float aPan, int aPriority, boolean aForce) {
		int result = 0;
		if (anIndex != -1) {
			// At zero level nothing starts unless flag 16 is set, and 0 is returned.
			boolean proceed = getLevel() != 0.0f || hasFlag(16);
			if (proceed) {
				Voice voice = (Voice)voiceList.get(anIndex);
				VoiceSlot slot = findSlotByVoice(voice);
				if (slot == null) {
					// take an idle slot, otherwise the first one whose priority does not exceed the request
					int i;
					VoiceSlot lowestSlot = null;
					for (i = 0; i < voices.length; i++) {
						slot = voices[i];
						if (slot.voice == null || !slot.isPlaying()) {
							lowestSlot = slot;
							break;
						}
					}
					// With busy slots at priorities 3, 1 and 2 and a request of 2, the first slot
					// is skipped and the second is taken. If every slot exceeds the request, slot
					// ends up null and 0 is returned.
					if (lowestSlot == null)
						for (i = 0; i < voices.length; i++) {
							slot = voices[i];
							if (slot.priority > aPriority)
								continue;
							if (lowestSlot == null || 
								slot.priority < lowestSlot.priority ||
								slot.priority == lowestSlot.priority && slot.id < lowestSlot.id) {
								lowestSlot = slot;
								break;
							}
						}
						slot = lowestSlot;
				}
				if (slot != null) {
					Voice current = slot.voice;
					boolean newVoice = true;
					if (current == null) {
						result = nextVoiceId++;
					}
					else if (current == voice) {
						// Same voice already in the slot: it gets a new id unless a looping voice
						// is forced again. In that case only a louder request takes a new id and
						// keeps the current loop; a quieter one returns 0 and changes nothing.
						if (!aForce || !voice.loop) {
							result = nextVoiceId++;
						}
						else if (aVolume > voice.volume) {
							result = nextVoiceId++;
							newVoice = false;
						}
					}
					else {
						// A different voice still in state 2 is finished before the slot is taken
						// over.
						if (current.getState() == 2)
							current.finish();
						result = nextVoiceId++;
					}
					if (result != 0) {
						voice.setVolumeAndPan(aVolume, aPan);
						if (newVoice)
							voice.setLoop(aForce);
						slot.voice = voice;
						slot.priority = aPriority;
						slot.id = result;
					}
				}
			}
		}
		return result;
	}

	@Override
	public void stopVoice(int anIndex) {
		VoiceSlot slot = findSlotById(anIndex);
		if (slot != null)
			slot.clear();
	}

	@Override
	public void start() {
		// start pauses every slotted voice in state 2, and stop resumes every one in state 3, so
		// the two calls move slotted voices between those states.
		super.start();
		for (int i = 0; i < voices.length; i++) {
			Voice voice = voices[i].voice;
			if (voice != null && voice.getState() == 2)
				voice.pause();
		}
	}
	
	@Override
	public void stop() {
		super.stop();
		for (int i = 0; i < voices.length; i++) {
			Voice voice = voices[i].voice;
			if (voice != null && voice.getState() == 3)
				voice.resume();
		}
	}
	
	@Override
	public final int getVoiceState(int anIndex) {
		Voice voice = (Voice)voiceList.get(anIndex);
		// Returns the source's loop count, or Integer.MIN_VALUE for a null entry in the list.
		return voice == null ? Integer.MIN_VALUE : voice.getSource().getLoops();
	}
	
	@Override
	public final int startVoice(int anIndex, float aVolume, float aPan, int aPriority) {
		int result = 0;
		VoiceSlot slot = findSlotById(anIndex);
		if (slot != null && slot.voice != null) {
			result = anIndex;
			slot.voice.setVolumeAndPan(aVolume, aPan);
			slot.priority = aPriority;
		}
		else
			result = 0;
		return result;
	}

	@Override
	public void onReset() {
		super.onReset();
		for (int i = 0; i < voices.length; i++)
			voices[i].clear();
	}
	
	@Override
	public void prepare() {
		super.prepare();
		int voiceCount = voiceList.size();
		for (int i = 0; i < voiceCount; i++) {
			Voice voice = (Voice)voiceList.get(i);
			// Only voices still in state 0 move to state 1.
			if (voice != null && voice.getState() == 0)
				voice.reset();
		}
	}
}
