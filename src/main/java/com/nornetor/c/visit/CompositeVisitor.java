/*
 * Stores visitors in its own ObjectArray and calls each one in index order.
 */
package com.nornetor.c.visit;

import com.nornetor.array.ObjectArray;

/**
 * Acts as a composite delegate that forwards
 * each call to every contained visitor.
 */
public class CompositeVisitor extends ObjectArray implements Visitor
{
	public CompositeVisitor(int numVisitors, int minNames)
	{
		// numVisitors serves as both the initial capacity and the growth step.
		super(numVisitors, numVisitors);
	}
	
	@Override
	public boolean acceptAll(Element root, int period, int phase)
	{
		int size = getSize();
		for (int i = 0; i < size; i++) {
			Visitor v = (Visitor)get(i);
			// Stops at the first visitor that refuses, so later visitors are not asked; an empty
			// composite returns true.
			if (! v.acceptAll(root, period, phase)) {
				return false; }
			}
		return true;
	}
	
	@Override
	public void visitAll(Element root, int period, int phase)
	{
		int size = getSize();
		for (int i = 0; i < size; i++) {
			Visitor v = (Visitor)get(i);
			v.visitAll(root, period, phase);
			}
	}
}
