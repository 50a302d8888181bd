/*
 * Supplies the state factory that EglContextRenderer hands to its GlRenderer2 base, passing the
 * resource bank on to StateFactory and adding nothing else.
 */
package com.nornetor.android.render.gl.context;

import com.nornetor.resource.ResourceBank;
import com.nornetor.gl.fixed.StateFactory;

public class ContextRendererBase extends StateFactory
{
	// ************************************************************************
	// Constructor
	// ************************************************************************

	protected ContextRendererBase(ResourceBank res)
	{
		super(res);
	}
	
}
