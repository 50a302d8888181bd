package com.nornetor.c.q.node;

import com.nornetor.core.util.AbstractSink;

/**
 * Releases Renderable items; every other object is ignored.
 */
public class Disposer extends AbstractSink {
	/**
	 * if data is a Renderable, invoke its release() method. always returns 0.
	 */
	@Override
	public int accept(Object data) {
		if (data instanceof Renderable) ((Renderable)data).release();
		return 0;
	}
}
