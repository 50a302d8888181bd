package com.nornetor.c.l.effect;


import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.tag.Named;
import com.nornetor.core.util.Copyable;

/**
 * Base for named, copyable components attached to an entity.
 */
public abstract class ComponentBase implements Named, Copyable 
{
	private Entity owner;
	private final String name;
	
	public ComponentBase(String name)
	{
		this.name = name;
	}

	/**
	 * Copies the name only; the copy has no owner until setOwner is called.
	 */
	public ComponentBase(ComponentBase op)
	{
		this.name = op.name;
	}

	@Override public String getTag()
	{
		return name;
	}

	void setOwner(Entity owner)
	{
		this.owner = owner;
	}

	/**
	 * @return the entity this component is attached to, if any.
	 */
	public final Entity getOwner()
	{
		return owner;
	}

	/**
	 * Requires an owner; before setOwner this throws NullPointerException.
	 */
	protected final BuoyantEntity getRoot()
	{
		return owner.getOwner();
	}
	
	/**
	 * Empty hooks; subclasses override the ones they need.
	 */
	public void onIndexChanged(int indexNo)
	{
	}

	public void appendText(String s)
	{
	}

	public void writeTo(PropertyAccess dest)
	{
	}

	public void readFrom(PropertyReader rdr)
	{
	}
}
