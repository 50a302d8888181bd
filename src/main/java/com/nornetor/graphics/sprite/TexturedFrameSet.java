/*
 * A FrameSet with an optional origin box and a layer number, both set through methods that return
 * this for chaining. The with… methods are further names for useDefaultOrigin, setOrigin and
 * setLayer.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;

public class TexturedFrameSet extends FrameSet {
	/**
	 * Centre origin at 0.5 on x and y; setOrigin builds a new Box3 from it rather than storing
	 * this shared constant.
	 */
	private static final Box3 DEFAULT_ORIGIN =
		new Box3( 0.5f, 0.5f, 0.0f, 0.5f, 0.5f, 0.0f );
	
	private Box3  origin;
	/**
	 * -1 until setLayer is called.
	 */
	private int   layer = -1;
	
	public TexturedFrameSet( int puzzle, int part, String action, 
			                      ImageFragment frame ) {
		super( puzzle, part, action, frame );
	}
	public TexturedFrameSet( int[] path, String action, ImageFragment frame ) {
		super( path, action, frame );
	}
	
	public TexturedFrameSet setOrigin( Box3 origin ) {
		// Stores a new Box3 built from the argument, not the caller's object.
		this.origin = new Box3( origin );
		
		return this;
	}
	
	public TexturedFrameSet useDefaultOrigin() {
		return setOrigin( DEFAULT_ORIGIN );
	}

	public final Box3 getOrigin() {
		return origin;
	}
	
	public final TexturedFrameSet setLayer( int layer ) 
		{ this.layer = layer; return this; }
	public final int getLayer() { return layer; }
	
	public final boolean hasOrigin() { return origin != null; }

	public TexturedFrameSet withCenterOrigin() {
		return useDefaultOrigin();
	}

	public TexturedFrameSet withTextArea( Box3 area ) {
		return setOrigin( area );
	}

	public final TexturedFrameSet withTextStyle( int style ) {
		return setLayer( style );
	}
}
