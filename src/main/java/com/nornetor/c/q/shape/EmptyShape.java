/*
 * Holds one shared EmptyShape, created at class load and returned by getInstance.
 */
package com.nornetor.c.q.shape;

public class EmptyShape extends Shape {
	private static EmptyShape instance = new EmptyShape();
	
	public static EmptyShape getInstance() {
		return instance;
	}
}
