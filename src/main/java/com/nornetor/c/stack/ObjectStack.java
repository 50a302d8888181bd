/*
 * Stack built on ObjectArray, with the last element as the top: push appends, and pop takes the
 * last element off and returns it. peek, peekTop and pop throw EmptyStackException when the stack
 * is empty.
 */
package com.nornetor.c.stack;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;

import java.util.EmptyStackException;

public class ObjectStack extends ObjectArray
{
	public ObjectStack(int initialCapacity, int growBy, ArrayFactory listener)
	{
		super(initialCapacity, growBy, listener);
	}
	
	public ObjectStack(int initialCapacity, int growBy)
	{
		super(initialCapacity, growBy);
	}
	
	public ObjectStack()
	{
		super();
	}

	public Object peekTop()
	{
		if (isEmpty()) {
			throw new EmptyStackException(); }
		return last();
	}
	
	public Object peek()
	{
		return peekTop();
	}

	public Object pushString(String s)
	{
		return push(s);
	}

	public Object pop()
	{
		if (isEmpty()) {
			throw new EmptyStackException(); }
		Object obj = last();
		this.removeAt(getSize() - 1);
		return obj;
	}
	
	public Object push(Object obj)
	{
		add(obj);
		return obj;
	}
}
