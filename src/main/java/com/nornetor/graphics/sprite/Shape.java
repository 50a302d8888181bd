/*
 * Abstract base with no state and only a no-argument constructor; ShapeGroup extends it.
 */
package com.nornetor.graphics.sprite;

public abstract class Shape {
	
	public Shape() {
		
	}
}
