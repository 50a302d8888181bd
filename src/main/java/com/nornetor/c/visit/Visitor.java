/*
 * Two-call contract on a root Element plus period and phase: acceptAll returns a boolean and
 * visitAll returns nothing, and CompositeVisitor forwards both to its members.
 */
package com.nornetor.c.visit;

public interface Visitor
{
	public boolean acceptAll(Element root, int period, int phase);
	
	public void visitAll(Element root, int period, int phase);
}
