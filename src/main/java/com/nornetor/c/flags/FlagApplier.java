package com.nornetor.c.flags;

import com.nornetor.core.util.AbstractSink;

/**
 * Set the specified flag at the specified index.
 */
public class FlagApplier extends AbstractSink {

    /**
     * @return Always 0
     */
    @Override
    public int apply(Object hasIt) {
        ((FlagTarget) hasIt).orFlags(flagIndex, flagValue);
        // The return value carries no information.
        return 0;
    }

	private int flagIndex;
	
	private int flagValue;

}
