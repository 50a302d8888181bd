package com.nornetor.core.visit;

import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.visit.Element;

/**
 * A node that visitors walk: it is passed to Visitor.acceptAll/visitAll as an Element, and is
 * recycled, measured and re-bounded through these calls.
 */
public interface Visitable extends Element {

	void onRecycle(PooledObject old);

	int computeExtent(int tick);

	void updateBounds();
}
