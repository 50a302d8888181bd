/*
 * Interface for items that expose a Box3 path, accept added paths, render and release.
 */
package com.nornetor.c.q.node;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.core.util.CountingSink;

public interface Renderable {
	Box3 getPath();
	void addPath(Box3 path);
	void render(Ray3D ctx, CountingSink relayout);
	void release();
}
