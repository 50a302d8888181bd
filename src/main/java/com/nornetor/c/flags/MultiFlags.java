package com.nornetor.c.flags;

import com.nornetor.array.ArrayUtil;
import com.nornetor.core.util.Copyable;

/**
 * Allow many int values to operate as flag sets.
 *
 */
public class MultiFlags implements FlagHolder, FlagTarget, Copyable {

	/**
	 * Any number of flag words, 32 flags in each word.
	 */
	private int[] words;
	
	/**
	 */
	public MultiFlags(int wordCount) {
		// A wordCount of zero leaves an empty array, so every word-0 accessor then throws
		// ArrayIndexOutOfBoundsException.
		ensureCapacity(wordCount);
	}
	
	/**
	 * Allocate defaultWordCount() words.
	 */
	public MultiFlags() {
		// Called from the constructor, so an override runs before subclass fields are set and must
		// not rely on them.
		ensureCapacity(defaultWordCount());
	}
	
	/**
	 * @param source
	 */
	public MultiFlags(MultiFlags source) {
		// words is still null at this point; the helper decides how the source array is reused.
		words = ArrayUtil.copyInto2(source.words, words);
	}

	@Override
	public Object copy() {
		// Subclasses inherit this, and it returns a plain MultiFlags unless they override it.
		return new MultiFlags(this);
	}

	/**
	 * Normal initial allocation is a single word, but this method allows this to be 
	 * tweaked up.
	 */
	protected int defaultWordCount() {
		return 1;
	}
	
	/**
	 * Convenience 
	 * @param setIndex    Which set of set this is.
	 * @param mask		  It will have various flags set.
	 */
	@Override
	public final void orFlags(int setIndex, int mask) {
		// setIndex must be below the current word count, or the call throws
		// ArrayIndexOutOfBoundsException.
		words[setIndex] |= mask;
	}

	/**
	 * Add to word 0
	 * 
	 * @param mask
	 */
	@Override
	public final void addFlags(int mask) {
		// Word 0 always exists once any positive word count has been allocated.
		words[0] |= mask;
	}
	
	/**
	 * Clear at an index. Note the a spllied m ask is inverted before being applied.
	 * 
	 * @param setIndex    Which set of set this is.
	 * @param mask		  It will have various flags set.
	 */
	public final void clearFlagsAt(int setIndex, int mask) {
		// The mask is inverted here, so callers pass the bits to clear, not the bits to keep.
		words[setIndex] &= ~mask;
	}

	/**
	 * Clear word 0
	 * 
	 * @param mask
	 */
	public final void clearFlags(int mask) {
		words[0] &= ~mask;
	}

	/**
	 * @param setIndex the word number
	 * @return The word
	 */
	public final int getWord(int setIndex) {
		return words[setIndex];
	}

	public final void setWord(int setIndex, int value) {
		words[setIndex] = value;
	}

	/**
	 * Return word 0 
	 */
	@Override
	public final int getFlags() {
		// Only word 0 is visible through FlagHolder; higher words need getWord().
		return words[0];
	}

	/**
	 * Get the word at a index, and check that all of 'flags' are contained in what we are set with.
	 * 
	 * @param setIndex The word number
	 * @param mask
	 * 
	 * @return True if all flags are set in word 'setIndex'
	 */
	public final boolean hasAllFlagsAt(int setIndex, int mask) {
		// An empty mask always passes, whatever the word holds.
		return ((words[setIndex] & mask) == mask);
	}

	/**
	 * Same but for word 0.
	 */
	public final boolean hasAllFlags(int mask) {
		return ((words[0] & mask) == mask);
	}

	/**
	 * Get word at 'setIndex', and check at least one of 'flags' is contained in what we are set with.
	 * 
	 * @param setIndex The word number
	 * @param mask
	 * @return 
	 */
	public final boolean hasAnyFlagAt(int setIndex, int mask) {
		// An empty mask always fails.
		return ((words[setIndex] & mask) != 0);
	}

	/**
	 * Same but for word 0.
	 */
	public final boolean hasAnyFlag(int mask) {
		return ((words[0] & mask) != 0); 
	}

	/**
	 * <p>Test 'mask' against the word at a particular index.</p>
	 * 
	 * @param setIndex     This is the set index, as used by orFlags().
	 * @param mask				The bits to test.
	 * @param mode				How to test: 0 all, 1 any, 2 none, 3 exactly, 4 always true, 
	 * 							other values false.
	 * @return			        True if the test passes. 
	 */
	@Override
	public final boolean matchesFlags(int setIndex, int mask, int mode) {
		// Same mode table as BitOps.testMode(), applied to a single word. Mode 3 compares the
		// whole word, so stray bits outside the mask make it fail.
		boolean matched = true;
		switch (mode) {
		case 0:
			matched = ((words[setIndex] & mask) == mask);
			break;
		case 1:
			matched = ((words[setIndex] & mask) != 0);	
			break;
		case 2:
			matched = ((words[setIndex] & mask) == 0);
			break;
		case 3:
			matched = (mask == words[setIndex]);
			break;
		case 4:
			break;
		case 5:
			matched = false;
			break;
		default:
			matched = false;
			break;
		}
		return matched;
	}

	/**
	 * Set the number of flag words. If the count differs from the current one the array is 
	 * reallocated, keeping as many of the old words as fit, so this may grow or shrink it.
	 * 
	 * @param wordCount The number of words (32 flags each) you want to hold.
	 */
	public void ensureCapacity(int wordCount) {
		// Any mismatch reallocates, so passing a smaller count shrinks the array.
		if (this.words == null || this.words.length != wordCount) {
			int[] oldWords = this.words;
			this.words = new int[wordCount];
			if (oldWords != null) {
				// Copies min(old, new) words. For example, going from 3 words to 2 keeps words 0
				// and 1; going from 1 to 4 leaves words 1 to 3 at zero.
				System.arraycopy(oldWords, 0, this.words, 0, wordCount >= oldWords.length ? oldWords.length : wordCount);
			}
		}
	}

	/**
	 * @param setIndex     This is the set index, as used by orFlags().
	 * @param flags        A single bit.
	 * @param state        Set or clear.
	 */
	public final void setFlagAt(int setIndex, int flags, boolean state) {
		// Despite the name, flags may hold several bits; all of them are set or cleared together.
		if (state) {
			orFlags(setIndex, flags);
		} else {
			clearFlagsAt(setIndex, flags);
		}
	}
	
	/**
	 * @param flags
	 * @param state
	 */
	public final void setFlag(int flags, boolean state) {
		setFlagAt(0, flags, state);
	}

	/*
	 * Other names and forms the callers use for the word tests and updates above.
	 */

	public boolean hasFlag(int mask) {
		return hasAnyFlag(mask);
	}

	public boolean hasFlag(int setIndex, int mask) {
		return hasAnyFlagAt(setIndex, mask);
	}

	public final boolean hasAnyFlag(int setIndex, int mask) {
		return hasAnyFlagAt(setIndex, mask);
	}

	public boolean isFlagSet(int mask) {
		return hasAnyFlag(mask);
	}

	public boolean testFlags(int setIndex, int mask) {
		return hasAnyFlagAt(setIndex, mask);
	}

	public boolean hasFlags(int mask) {
		return hasAnyFlag(mask);
	}

	public boolean hasFlags(int setIndex, int mask) {
		return hasAnyFlagAt(setIndex, mask);
	}

	public boolean hasBits(int setIndex, int mask) {
		return hasAnyFlagAt(setIndex, mask);
	}

	public void setFlags(int setIndex, int mask) {
		orFlags(setIndex, mask);
	}

	public void setBits(int setIndex, int mask) {
		orFlags(setIndex, mask);
	}

	public void setBits(int setIndex, int mask, boolean state) {
		setFlagAt(setIndex, mask, state);
	}

	public final void addFlags(int setIndex, int mask) {
		orFlags(setIndex, mask);
	}

	public void setFlag(int mask) {
		addFlags(mask);
	}

	public void setFlag(int setIndex, int mask) {
		orFlags(setIndex, mask);
	}

	public final void clearFlags(int setIndex, int mask) {
		clearFlagsAt(setIndex, mask);
	}

}
