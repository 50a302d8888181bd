/*
 * Abstract Canvas2 whose renderer is a PooledStack built with the arguments 4 and 16; the
 * one-argument constructor uses id 0.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.matrix.MatrixStack;
import com.nornetor.c.q.matrix.PooledStack;
import com.nornetor.scene.node.Canvas2;

public abstract class StackedCanvas extends Canvas2 {
		
	public StackedCanvas( ImageContext context, int id ) { 
		super( context, id );	
	}
	
	public StackedCanvas( ImageContext context ) { 
		this( context, 0 );
	}
	
	@Override
	protected MatrixStack createRenderer() {
		return new PooledStack( 4, 16 );
	}
}
