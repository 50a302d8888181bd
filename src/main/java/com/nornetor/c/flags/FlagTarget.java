package com.nornetor.c.flags;

/**
 * <p>This interface provides for multiple flag words, each addressed by an index.</p>
 */
public interface FlagTarget {

	/**
	 * <p>Set these flags in the word at a particular index.</p>
	 * 
	 * @param setIndex    Which set of set this is.
	 * @param mask		  It will have various flags set.
	 */
	public void orFlags(int setIndex, int mask);
	
	/**
	 * <p>Test 'mask' against the word at a particular index.</p>
	 * 
	 * @param setIndex          This is the set index, as used by orFlags().
	 * @param mask				The bits to test.
	 * @param mode				How to test: 0 all, 1 any, 2 none, 3 exactly, 4 always true, 
	 * 							other values false.
	 * @return			        True if the test passes. 
	 */
	public boolean matchesFlags(int setIndex, int mask, int mode);
	
}
