package com.nornetor.scene.shape;

import com.nornetor.core.util.Filter;

/**
 * A {@link Filter} accepting only those objects that have a  {@link Identifiable#getShapeId()}
 */
public class HasShapeIdFilter extends Filter
{
	public boolean accepts(Object obj)
	{
		Identifiable id = (obj instanceof Identifiable) ? (Identifiable) obj : null;
		// Both non-Identifiable objects and null ids are rejected.
		return id != null && id.getShapeId() != null;
	}
}
