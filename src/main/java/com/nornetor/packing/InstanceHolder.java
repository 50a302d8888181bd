/*
 * Holds one shared Packer, created when the class loads and replaceable through setInstance.
 */
package com.nornetor.packing;

public class InstanceHolder
{
	private static Packer instance;
	
	static
	{
		setInstance( new Packer() );
	}
	public static void setInstance( Packer packer )
	{
		instance = packer;
	}
	public static Packer getInstance()
	{
		return instance;
	}
}
