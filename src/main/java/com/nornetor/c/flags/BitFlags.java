package com.nornetor.c.flags;

/**
 * A simple block of bit flags with set and retrieval routines, so they cannot be modifie 
 * incorrectly.
 */
public abstract class BitFlags implements FlagHolder {

	/**
	 * 
	 */
	private int flags;

	public BitFlags() {
	}

	/**
	 * @param source Flags are copied from here
	 */
	public BitFlags(BitFlags source) {
		// A plain value copy of the single word.
		flags = source.flags;
	}

	/**
	 * Add these flags to our flags.
	 * 
	 * @param newFlags
	 */
	@Override
	public final void addFlags(int newFlags) {
		this.flags |= newFlags;
	}

	/**
	 * Remove these flags from our flags.
	 * 
	 * @param oldFlags
	 */
	public final void removeFlags(int oldFlags) {
		// For example, flags 0b1011 with oldFlags 0b0011 leaves 0b1000.
		flags &= ~oldFlags;
	}

	/**
	 * You ccan use this to read any flags defined by the subclass. Treat this as read only info; 
	 * change flags with this class's methods.
	 * 
	 * @return Flags as set.
	 */
	@Override
	public final int getFlags() {
		return flags;
	}

	/**
	 * Check that all of 'flags' are contained in what we are set with.
	 * @param flags
	 * 
	 * @return 
	 */
	public final boolean hasAllFlags2(int flags) {
		// An empty mask always passes.
		return ((this.flags & flags) == flags);
	}

	/**
	 * Check at least one of 'flags' is contained in what we are set with.
	 * 
	 * @param flags
	 * @return 
	 */
	public final boolean hasAnyFlag2(int flags) {
		// An empty mask always fails.
		return ((this.flags & flags) != 0);
	}

	/**
	 * @param flags
	 * @param mode 0 all, 1 any, 2 none, 3 exactly, 4 always true, other values false
	 * @return
	 */
	public final boolean testFlags(int flags, int mode) {
		// Mode 3 needs exact equality of the whole word. Mode 4 keeps the initial true. Mode 5 and
		// unknown modes give false.
		boolean matched = true;
		switch (mode) {
		case 0:
			matched = ((this.flags & flags) == flags);
			break;
		case 1:
			matched = ((this.flags & flags) != 0);	
			break;
		case 2:
			matched = ((this.flags & flags) == 0);
			break;
		case 3:
			matched = (flags == this.flags);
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

}
