package com.nornetor.scene.shape;

/**
 * An object that refers to a {@link Shape}
 */
public interface ShapeHolder
{
	/**
	 * Used by ShapeFilter when the object is not a Shape itself. A null result is rejected.
	 */
	public Shape getShape();
	
	public void startLoad(Shape me);
}
