package com.nornetor.c.scene;

import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.Displayable;

/**
 * Wraps a single element held in child slot 0.
 */
public class SwappableEntity extends SceneNode implements Displayable
{
	private ActorEntity ownerNode;

	public SwappableEntity(GameWorld world, int row, int column)
	{
		super(world, row, column);
	}
	
	protected SwappableEntity(SwappableEntity source)
	{
		super(source);
	}

	public void setElement(SceneNode e)
	{
		setChildAt(0, e);
	}
	
	public final SceneNode getElement()
	{
		return getChildSlot(0); 
	}

	public void setContent(SceneNode e)
	{
		setElement(e);
	}

	public final SceneNode getContent()
	{
		return getElement();
	}

	public SceneNode getNode()
	{
		return getElement();
	}

	public ActorEntity getOwnerNode()
	{
		return ownerNode;
	}

	public void setOwnerNode(ActorEntity owner)
	{
		ownerNode = owner;
	}

	/**
	 * Swaps the element in for this node; false when there is none.
	 */
	public boolean deactivate()
	{
		return isVisible();
	}

	/**
	 * Puts the element in this node's place in the parent and removes this
	 * node. Returns false if there is no element.
	 */
	public boolean isVisible()
	{
		boolean isEmpty = true;
		SceneNode container = getParent();
		SceneNode element = getElement(); 
		if (element != null)
		{
			// Read before reparenting, so only an element that lacked these bits gets them set.
			boolean hadBits = element.hasBits(2, 1);
			int index = container.indexOfChild(this);
			// Empty slot 0 before the element takes this node's index in the container.
			setElement(null);
			container.setChildAt(index, element);
			// The element takes over this node's paint at slot 0.
			element.ensurePaint().setAt(0, getPaint());
			if (!hadBits)
			{
				element.setBits(2, 1);
			}
			finish();
		}
		else
		{
			isEmpty = false;
		}
		return isEmpty;
	}

	/**
	 * Also applies the visibility to the element if it is a ColoredElement.
	 */
	public void setVisible(boolean v)
	{
		super.setVisible(v);
		SceneNode element = getElement();
		if (element instanceof ColoredElement)
		{
			element.setVisible(v);
		}
	}
}
