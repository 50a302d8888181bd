/*
 * Abstract sprite batch that collects textured geometry on top of StyledSprite. As a StrokeSink it
 * receives triangles from StrokeBuilder through emit and emitColored, which forward to the
 * abstract setTransform and setTransform3d. Rectangles go through addRect to emitTri, and frame
 * selection runs from setIndex to setRect to the abstract advance. Subclasses supply those
 * geometry methods, while the final members near the end are further names that forward to the
 * core ones.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.scene.node.SceneContainer;

public abstract class SpriteBatch extends StyledSprite 
													        implements StrokeSink {

	private int depth;

	public SpriteBatch( SceneContainer container, int layout ) {
		// Element id 117 and hue 0 are fixed for every batch; only the layout comes from the
		// caller.
		super( container, 117, 0, layout );
		
		setFlagBits( 2, 4 );
	}
	
	public SpriteBatch( SpriteBatch copy ) {
		super( copy );
	}
		
	public void setDepth3( int depth ) {
		this.depth = depth;
	}

	public void reset() {}
	
	/**
	 * drawAtStart passes 0,0 and drawAtEnd passes 1,1 here, and both end in setImageSize.
	 */
	public void drawAnchored( ImageData style, int nX, int nY ) {
		setImageSize( style, nX, nY );
	}

	/**
	 * Only the image is taken here (setImage); subclasses size their quads with nX and nY.
	 */
	public void setImageSize( ImageData style, int nX, int nY ) {
		setImage( style );
	}
	
	public final void drawAtEnd( ImageData style ) 
		{ drawAnchored( style, 1, 1 ); }
	
	public final void drawAtStart( ImageData style ) 
		{ drawAnchored( style, 0, 0 ); }
	
	/**
	 * Emits the rectangle with layout 9, passing the sprite's current state value (getState4) as
	 * the hue argument.
	 */
	public final void addRect( float left, float top, float right, float bottom, 
			float u1, float v1, float u2, float v2 ) {
		
		emitTri( left, top, right, bottom, 9, u1, v1, u2, v2, state5 );
	}

	public abstract void emitTri( float left, float top,
																float right, float bottom,
																int layout, 
																float u1, float v1, float u2, float v2,
																int hue24 );
	
	/**
	 * Draws frame i into the sprite's own rectangle bounds3, passing the state value as flipV and
	 * 9 as hAlign.
	 */
	@Override
	public void setIndex( int i ) {
		setRect( i, 
								state5,
								bounds3.minX, bounds3.minY,
								bounds3.maxX, bounds3.maxY,
								9 );
	}
	
	/**
	 * Maps a fraction to a frame. An f below 1 scales across getWidth() frames and truncates, and
	 * anything from 1 up picks the last frame: with 8 frames, f = 0.5 gives frame 4 and f = 1.0
	 * gives frame 7.
	 */
	@Override
	public void onValue( float f ) {
		int w = getWidth();

		setIndex( (f < 1) ? (int) (w * f) : (w-1) );
	}
	
	
	public abstract void emitStrip( Rectangle left, Rectangle right, 
																						Rectangle tc, 
																						int hue24 );

	public abstract void setTransform( float x1, float y1, float u1, float v1,
			float x2, float y2, float u2, float v2,
			float x3, float y3, float u3, float v3 );

	public abstract void setTransform3d( float x1, float y1, float z1, float u1, float v1, float w1,
			float x2, float y2, float z2, float u2, float v2, float w2,
			float x3, float y3, float z3, float u3, float v3, float w3 );

	public abstract void setColor( float left, float top, float right, float bottom, int layout,
			float u1, float v1, float u2, float v2, int hue24 );

	public abstract void setQuad( Rectangle dst, Rectangle src, Rectangle crop, int hue24 );

	/**
	 * StrokeSink callback for plain strokes: the three (x, y, u, v) vertices go unchanged to
	 * setTransform.
	 */
	@Override
	public void emit( float x1, float y1, float u1, float v1,
			float x2, float y2, float u2, float v2,
			float x3, float y3, float u3, float v3 ) {
		setTransform( x1, y1, u1, v1, x2, y2, u2, v2, x3, y3, u3, v3 );
	}

	/**
	 * StrokeSink callback for strokes with a colour set: six values per vertex go unchanged to
	 * setTransform3d.
	 */
	@Override
	public void emitColored( float x1, float y1, float z1, float u1, float v1, float w1,
			float x2, float y2, float z2, float u2, float v2, float w2,
			float x3, float y3, float z3, float u3, float v3, float w3 ) {
		setTransform3d( x1, y1, z1, u1, v1, w1, x2, y2, z2, u2, v2, w2, x3, y3, z3, u3, v3, w3 );
	}

	/**
	 * Renderable: draws frame fidx of the grid into l, t, r, b through advance.
	 */
	@Override
	public void setRect( int fidx, int flipV, float l, float t, float r, float b, int hAlign ) {
		// Arguments go to advance in the same order, so fidx arrives as its state parameter and
		// flipV as timeIndex.
		advance( fidx, flipV, l, t, r, b, hAlign );
	}

	public abstract void advance( int state, int timeIndex, float x, float y, float w, float h, int color );

	/**
	 * The base class handles the box first; applyBounds then sees the same box, so subclasses
	 * react after that update.
	 */
	@Override
	protected void onShapeChanged( Box3 box ) {
		super.onShapeChanged( box );
		applyBounds( box );
	}

	/**
	 * Hook for the final box of this batch; nothing to do here.
	 */
	protected void applyBounds( Box3 box ) {
	}

	/*
	 * Other names the callers use for the members above.
	 */
	public final void clear() {
		reset();
	}

	public final Object duplicate() {
		return copy();
	}

	public final void setSortOrder( int depth ) {
		setDepth3( depth );
	}

	public final void setTiledImage( ImageData style ) {
		setImage( style );
	}

	/**
	 * addQuad and the eight-float drawQuad both end in addRect, and so in emitTri with layout 9.
	 */
	public final void addQuad( float left, float top, float right, float bottom,
			float u1, float v1, float u2, float v2 ) {
		addRect( left, top, right, bottom, u1, v1, u2, v2 );
	}

	public final void drawQuad( float left, float top, float right, float bottom,
			float u1, float v1, float u2, float v2 ) {
		addRect( left, top, right, bottom, u1, v1, u2, v2 );
	}

	public final void drawQuad( Rectangle dst, Rectangle src, Rectangle crop, int hue24 ) {
		setQuad( dst, src, crop, hue24 );
	}

	/**
	 * Same route as drawFrame in StyledSprite: setRect, then advance.
	 */
	public final void addRegion( int fidx, int flipV, float l, float t, float r, float b, int hAlign ) {
		setRect( fidx, flipV, l, t, r, b, hAlign );
	}

	public final void addTriangle( float x1, float y1, float u1, float v1,
			float x2, float y2, float u2, float v2,
			float x3, float y3, float u3, float v3 ) {
		setTransform( x1, y1, u1, v1, x2, y2, u2, v2, x3, y3, u3, v3 );
	}
}
