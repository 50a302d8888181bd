package com.nornetor.c.pool;

/**
 * A holder for any payload, kept in an ObjectPool.
 */
public abstract class PooledObject {

	/**
	 * Time stamp, free for the holder's use.
	 */
	public long timestamp;
	
	/**
	 * Identifier, free for the holder's use.
	 */
	public int id;

	/**
	 * Set when a payload is assigned, cleared when offered to a pool. 
	 */
	public boolean dirty;
	
	/**
	 * Index in pool.
	 */
	public int index;
	
	/**
	 * Payload may be anything.
	 */
	public Object payload;

	/**
	 * Flag bits, free for the holder's use.
	 */
	public int flags;
   
    /**
     * @param payload
     */
    public void setPayload(Object payload) {
        // Any payload assignment, including null, marks the holder dirty.
        dirty = true;
        this.payload = payload;
    }
    
    /**
     * Drop the payload.
     */
    public void reset() {
    	setPayload(null);
    }

    /**
     * Claims the holder for handler, so later handlers see it dirty.
     */
    public void reset(Object handler) {
    	setPayload(handler);
    }

    public void setHandledBy(Object handler) {
    	setPayload(handler);
    }
	
    {
    	// Runs before any constructor body, so every new holder starts dirty with a null payload.
    	reset();
    }
}
