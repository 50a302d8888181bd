package com.nornetor.c.pool;

import com.nornetor.core.queue.IndexQueue;

/**
 * A very simple pool manager that uses a queue to control which cache items are flagged 
 * as usable. It can quickly be emptied by simply clearing the index queue.
 */
public class ObjectPool {

	/**
	 * Indexes of the slots in use
	 */
    private final IndexQueue indexQueue;

    /**
     * Contents, or null to represent an empty slot
     */
    private final PooledObject[] items;

    /**
     * Called for each item on drain(), if set.
     */
    private Recycler listener;
    
    /**
     * @param capacity
     */
    public ObjectPool(int capacity) {
        indexQueue = new IndexQueue(capacity);
        // Slots are handed out and taken back in LIFO order rather than FIFO.
        indexQueue.setLifo(true);
        items = new PooledObject[capacity];
    }
    
    /** 
     * @param pooled The item you want to pool 
     * @return True if slot available to put it 
     */
    public boolean offer(PooledObject pooled) {
    	boolean offered = false;
        int offset;
        // Lock queue (while adding)
        synchronized (indexQueue ) {
        	// Reserve a free slot, or -1 if the pool is full.
        	offset = indexQueue.reserve();
    		
        	// Add.
        	if (offset != -1) {
        		// Cleared only once a slot is secured; when the pool is full the object is left
        		// untouched.
        		pooled.dirty = false;
        		items[offset] = pooled;
            	offered = true;
        	}
        }
        return offered;
    }
    
    /**
     * Empty the queue and discard pooled items, resetting each of them.
     */
    public void clear() {
        synchronized (indexQueue) {
        	indexQueue.clear();
            // Done under the same lock as the queue clear, so offer() cannot refill a slot between
            // the two steps.
            PoolArrays.releaseAll(items);
        }
    }
    
    /**
     *  Clear the queue. If a listener exists, then call this for each item, before disposing of them. Otherwise clear
     *  the arrays.
     */
    public void drain() {
    	if (listener == null) {
    		clear();
    	} else {
            IndexQueue iq = indexQueue;
            PooledObject[] objs = this.items;
            int size;
            // The size is read under the lock; the loop below re-reads it after every take, so
            // items offered meanwhile are drained too.
            synchronized (iq) {
            	size = iq.size();
            }
    		while (size > 0) {
    			PooledObject obj;
     			synchronized (iq) {
					if (iq.size() == 0) {
						break;
					}
					// Each take and slot clear is a single locked step, so concurrent offers never
					// see a half-emptied slot.
					int offset = iq.take();
					obj = objs[offset];
					objs[offset] = null;
					size = iq.size(); 
				}
    			// Recycle and reset run outside the lock, so other threads can use the pool during
    			// a slow recycler. The listener sees the payload before reset drops it.
    			listener.recycle(obj);
    			obj.reset();
    		}
    	}
    }
    
    /**
     * @param listener the listener to set
     */
    public void setListener(Recycler listener) {
        this.listener = listener;
    }
    
}
