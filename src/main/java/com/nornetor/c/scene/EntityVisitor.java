/*
 * Callback interface taking one SceneNode per visit.
 */
package com.nornetor.c.scene;

public interface EntityVisitor 
{
	void visit(SceneNode e);
}
