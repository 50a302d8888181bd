package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.scene.node.SceneContainer;

/**
 * Batched sprite whose subclasses supply the triangle and strip emission that StrokeSink and
 * addRect rely on.
 */
public abstract class SpriteBatch extends StyledSprite 
													        implements StrokeSink {

	private int depth;

	public SpriteBatch( SceneContainer container, int layout ) {
		super( container, 117, 0, layout );
		
		setFlagBits( 2, 4 );
	}
	
	/**
	 * depth is not taken from the copy and stays 0.
	 */
	public SpriteBatch( SpriteBatch copy ) {
		super( copy );
	}
		
	public void setDepth3( int depth ) {
		this.depth = depth;
	}

	public void reset() {}
	
	/**
	 * Only the style is stored here; this implementation does not use nX and nY.
	 */
	public void drawAnchored( ImageData style, int nX, int nY ) {
		setStyle( style );
	}
	
	public final void drawAtEnd( ImageData style ) 
		{ drawAnchored( style, 1, 1 ); }
	
	public final void drawAtStart( ImageData style ) 
		{ drawAnchored( style, 0, 0 ); }
	
	public final void addRect( float left, float top, float right, float bottom, 
			float u1, float v1, float u2, float v2 ) {
		
		// The current state5 is passed as the hue24 argument.
		emitTri( left, top, right, bottom, 9, u1, v1, u2, v2, state5 );
	}

	public abstract void emitTri( float left, float top,
																float right, float bottom,
																int layout, 
																float u1, float v1, float u2, float v2,
																int hue24 );
	
	@Override
	public void setIndex( int i ) {
		// Draws frame i over the current bounds3 rectangle.
		setRect( i, 
								state5,
								bounds3.minX, bounds3.minY,
								bounds3.maxX, bounds3.maxY,
								9 );
	}
	
	@Override
	public void onValue( float f ) {
		int w = getWidth();

		// Maps f from 0 to 1 onto frames 0 to w-1, with 1 and above clamped to the last, e.g. w 8
		// and f 0.5 give 4, f 1 gives 7.
		setIndex( (f < 1) ? (int) (w * f) : (w-1) );
	}
	
	
	public abstract void emitStrip( Rectangle left, Rectangle right, 
																						Rectangle tc, 
																						int hue24 );
}
