package com.nornetor.scene.shape;

/**
 * Something that has a String shape identifier
 */
public interface Identifiable
{
	/**
	 * null means no shape. HasShapeIdFilter rejects such objects.
	 */
	public String getShapeId();
}
