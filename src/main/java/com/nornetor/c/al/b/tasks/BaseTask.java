/*
 * Base for disposable tasks: the final activate and deactivate call the no-op start and stop
 * hooks, dispose clears the owner, and subclasses supply run.
 */
package com.nornetor.c.al.b.tasks;

import com.nornetor.input.event.InputManager;
import com.nornetor.core.util.Disposable;

public abstract class BaseTask implements Disposable {
	protected InputManager owner;
	
	@Override
	public void dispose () {
		owner = null;
	}

	public void start () {
		
	}

	public void stop () {
		
	}

	public final void activate () {
		start();
	}

	public final void deactivate () {
		stop();
	}

	public abstract void run ();
}
