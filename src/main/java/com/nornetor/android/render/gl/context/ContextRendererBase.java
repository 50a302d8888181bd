package com.nornetor.android.render.gl.context;

import com.nornetor.resource.ResourceBank;
import com.nornetor.c.buffer.BufferFactory;

/**
 * BufferFactory built from a ResourceBank with nothing added.
 */
public class ContextRendererBase extends BufferFactory
{
	// ************************************************************************
	// Constructor
	// ************************************************************************

	protected ContextRendererBase(ResourceBank res)
	{
		super(res);
	}
	
}
