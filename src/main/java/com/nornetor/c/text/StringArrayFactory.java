/*
 * Shared singleton ArrayFactory whose newArray builds String arrays behind an Object[] type, so
 * generic array code can produce real String[] results.
 */
package com.nornetor.c.text;

import com.nornetor.array.ArrayFactory;

public class StringArrayFactory implements ArrayFactory{
	private static final StringArrayFactory INSTANCE = new StringArrayFactory();
	@Override
	public Object[] newArray(int size){
		return new String[size];
	}
	public static final StringArrayFactory getInstance(){
		return INSTANCE;
	}
}
