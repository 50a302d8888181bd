/*
 * A scene node holding a LayoutView, in a field that package subclasses share, and copying its
 * bounds into it.
 */
package com.nornetor.c.scene;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.Laid;
import com.nornetor.scene.node.LayoutView;

public class ShapeEntity extends SceneNode implements Laid 
{
	LayoutView shape;

	public ShapeEntity(GameWorld owner, int row, int column)
	{
		super(owner, row, column);
	}
	
	public ShapeEntity(GameWorld owner)
	{
		// Defaults to row 21, column 0, the row GameWorld.createObject uses for this class.
		this(owner, 21, 0);
	}
	
	public final void setShape(LayoutView s)
	{
		this.shape = s;
	}
	
	public final LayoutView getLayout()
	{
		return shape;
	}

	@Override
	public final LayoutView getLayoutView()
	{
		return shape;
	}

	protected void applyBounds(Box3 bounds)
	{
		if (shape != null)
		{
			// Casting to int cuts fractions toward zero, e.g. a width of 10.9 becomes 10; without
			// a shape nothing happens.
			shape.setBounds((int)bounds.minX, (int)bounds.minY, (int)bounds.getWidth(), (int)bounds.getHeight());
		}
	}
}
