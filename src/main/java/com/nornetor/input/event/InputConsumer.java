/*
 * Callback that handles one pooled event together with a scene Entity.
 */
package com.nornetor.input.event;

import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.pool.PooledObject;

public interface InputConsumer {

  public void handleEvent ( PooledObject po, Entity entity);
}
