/*
 * Pooled event carrying a key code, which Entity reads when filtering and handling key events.
 */
package com.nornetor.c.al.b.events;

import com.nornetor.c.pool.PooledObject;

public class IndexedEvent extends PooledObject {
	public int keyCode;

}
