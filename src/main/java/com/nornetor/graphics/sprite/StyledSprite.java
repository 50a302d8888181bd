/*
 * Base for sprites that show frames of a TileGrid with an image. configure records the image, the
 * grid, the first frame and the frame count. The frame can be driven by animation values through
 * readFloats target 10, or by setIndex in subclasses. computeBounds derives the layout box from
 * the own rectangle bounds3 according to the mode that setMode chooses. Most members near the end
 * are further names that forward to configure, setRect, setIndex or the getters.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.scene.node.Drawable;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.core.util.FloatListener;

public abstract class StyledSprite extends IndexedElement 
																implements Renderable,Drawable,FloatListener {
	/**
	 * State value that SpriteBatch passes as the colour of rectangles and as flipV when drawing
	 * frames.
	 */
	int state5 = 0;
	/**
	 * Own rectangle, read by computeBounds in modes 0 to 3.
	 */
	protected Rectangle  bounds3 = new Rectangle();
	ImageData             style;
	TileGrid             grid;
	short                   startFrame, frameCount;
	protected short         currentFrame;
	private int mode;

	public StyledSprite( StyledSprite copy ) {
		super( copy );
		
		this.style = copy.style;
		this.state5 = copy.state5;
		this.grid = copy.grid;
		this.startFrame = copy.startFrame;
		this.frameCount = copy.frameCount;
		this.currentFrame = copy.currentFrame;
		// This sprite keeps its own Rectangle object and takes the copy's values into it.
		this.bounds3.set( copy.bounds3 );
		this.mode = copy.mode;
	}
	
	public StyledSprite( SceneContainer container, int id, int hue, int layout ) {
		super( container, id, hue, layout );
	}
	
	protected void setStyle( ImageData s ) { style = s; }
	public final ImageData getStyle2() { return style; }
	
	protected void setState2( int transform ) { state5 = transform; }
	public final int getState4() { return state5; }
	
	public void configure( ImageData style, TileGrid grid, int startFrame, 
			                         int count ) {
		setStyle( style );
		this.grid = grid;
		// Stored as short, so values beyond the short range wrap.
		this.startFrame = (short) startFrame;
		this.frameCount = (short) count;
	}
	
	public void configure( ImageData style, TileGrid g ) {
		// Uses the whole grid, frames 0 to getCount()-1.
		configure( style, g, 0, g.getCount() );
	}
	
	public final TileGrid getGrid() { return grid; }
	
	/**
	 * The Renderable width is the frame count set by configure, or 1 while no grid is set.
	 */
	@Override
	public final int getWidth() { return (grid == null) ? 1 : frameCount; }
	protected final int getStartFrame() { return startFrame; }
	@Override
	public final int getHeight() { return currentFrame; }


	@Override
	public boolean readFloats( int targetId, float[] values ) {
		boolean ret = super.readFloats( targetId, values );
		
		// Only targets the base class didn't handle are checked. For target 10 the value is
		// truncated to an int, and setIndex runs only when it differs from currentFrame, though
		// the target counts as handled either way.
		if( !ret ) {
			// 10 carries the frame index
			if( targetId == 10 ) {
				int fi = (int) values[0];
				if( fi != currentFrame ) 
					setIndex( fi );
				
				ret = true;
			}
		}
		
		return ret;
	}

	public void setMode( int mode ) {
		this.mode = mode;
	}
		
	public final int getMode() {
		return mode;
	}
	
	@Override
	public ImageData getStyle() { return style; }
	
	@Override
	protected Box3 computeBounds( Box3 in, Box3 out ) {
		// Without an image there is no box; null is returned in that case and for unknown modes.
		if( style == null ) return null;
		
		switch( mode ) {
			// take the given bounds as they are
			case 4:
				// Returns the in box itself, not out.
				out = in;
				break;
				
			// scale the own rectangle to the given size
			case 1:
				// The factors stretch the own size to in's size, and positions scale about the
				// origin without taking in's position. For example, bounds3 (0,0)-(10,20) with in
				// 40 by 40 gives dx 4 and dy 2, so out is (0,0)-(40,40).
				float sx = bounds3.maxX - bounds3.minX,
				 			sy = bounds3.maxY - bounds3.minY;
				
				float dx = in.getWidth()/sx,
				       dy = in.getHeight()/sy;
				
				out.setRect( dx * bounds3.minX,  
														 dy * bounds3.minY, 
														 dx * bounds3.maxX, 
														 dy * bounds3.maxY );
				break;
			
			// fit the width, keep the aspect ratio
			case 2:
				float midY = in.getY();
				// Half the height that keeps bounds3's aspect at in's width. With in 100 wide and
				// bounds3 200 by 50 it is 12.5, so out spans in.getY() ± 12.5 vertically and keeps
				// in's x range.
				float scaleY = ((in.maxX - in.minX) * (bounds3.maxY - bounds3.minY) / (bounds3.maxX - bounds3.minX)) * 0.5f;
				out.set( in );
				out.minY = midY - scaleY;
				out.maxY = midY + scaleY;
			
				break;
					
			// fit the height, keep the aspect ratio
			case 3:
				float midX = in.getX();
				// Mode 2 with the axes swapped: with in 100 high and bounds3 50 wide by 200 high,
				// the half-width is 12.5 about in.getX().
				float scaleX = ((in.maxY - in.minY) * (bounds3.maxX - bounds3.minX) / (bounds3.maxY - bounds3.minY)) * 0.5f;
				out.set( in );
				out.minX = midX - scaleX;
				out.maxX = midX + scaleX;
				
				break;
					
			// own rectangle unscaled
			case 0:
				out.setFromRect( bounds3 );
				break;
				
			default:
				out = null;
				break;
		}
		
		return out;
	}

	public void setImage( ImageData s ) { setStyle( s ); }

	/**
	 * Draws frame fidx into the rectangle l, t, r, b; the Renderable call does the work.
	 */
	public void drawFrame( int fidx, int flipV, float l, float t, float r, float b, int hAlign ) {
		setRect( fidx, flipV, l, t, r, b, hAlign );
	}

	public void drawAt( int idx ) {
		setIndex( idx );
	}

	public final int getFrameCount() { return getWidth(); }

	public final void setSource( ImageData style, TileGrid g ) {
		configure( style, g );
	}

	public final void setTiles( ImageData style, TileGrid grid, int startFrame, int count ) {
		configure( style, grid, startFrame, count );
	}

	/**
	 * The first frame of the grid this sprite uses.
	 */
	protected final int getOffset() { return startFrame; }

	public final ImageData getImage() { return style; }

	/**
	 * Only stores the value, cast to short.
	 */
	protected void setFrameIndex( int frame ) { currentFrame = (short) frame; }

	/**
	 * The sprite's current bounds, as refresh leaves them.
	 */
	public final Box3 getBoundsInfo() { return getBounds(); }
}
