package com.nornetor.c.lookup;

/**
 * Maps names to ids (strategy object).
 */
abstract class IdMap {
    
    /**
     * Returns id for name, or -1 if none.
     */
	public abstract int idOf(String name);
    
    /**
     * Returns name for id, or null if none.
     */
	public abstract String nameOf(int value);
    
}
