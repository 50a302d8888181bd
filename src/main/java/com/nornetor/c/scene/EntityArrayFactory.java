/*
 * Shared factory whose arrays are SceneNode[] typed as Object[], so storing any other object
 * throws ArrayStoreException.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ArrayFactory;

public class EntityArrayFactory implements ArrayFactory
{
	private final static EntityArrayFactory INSTANCE = new EntityArrayFactory();

	public final Object[] newArray(int n)
	{
		return new SceneNode[n];
	}
	
	public static EntityArrayFactory getInstance()
	{
		return INSTANCE;
	}
}
