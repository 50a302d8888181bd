/*
 * Base for disposable controllers: the final activate and deactivate call start and stop, which do
 * nothing by default, and dispose clears the owner.
 */
package com.nornetor.c.al.b.controls;

import com.nornetor.input.event.InputManager;
import com.nornetor.core.util.Disposable;

public abstract class BaseController implements Disposable {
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
}
