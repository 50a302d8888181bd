/*
 * An animated node that draws one frame of a FrameSheet taken from its controller's first channel.
 * The frame index comes from animation values (readFloats target 10) and is reset to -1 whenever
 * new keyframes are attached. draw and computeBounds both ask that same sheet for the frame, using
 * the image bank taken from the factory.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.Drawable;
import com.nornetor.c.n.anim.AnimKeyframes;
import com.nornetor.c.n.anim.AnimNodeBase;

public class TileSprite extends AnimNodeBase implements Drawable {

	/**
	 * Scratch rectangle shared by all TileSprites; applyFrame fills it and computeBounds reads it
	 * straight away.
	 */
	private static Rect2D  ACTIVE_MARKER = new Rect2D();

	private int            frameIndex = -1;
	private ResourceBank   texture;

	protected TileSprite( ImageFactory factory, int id, int state, int count ) {
		super( factory, id, state, count );

		texture = factory.getBank();

		setFlagBits( 2, 0x100 );
	}

	@Override
	public void attachTo( AnimKeyframes key, int count ) {
		// Clearing the frame first means any frame value other than -1 from the new keyframes
		// passes the change check in readFloats.
		setFrameIndex( -1 );
		super.attachTo( key, count );
	}
	
	
	protected void setFrameIndex( int fi ) {
		frameIndex = fi;

		requestRedraw();
	}
	
	@Override
	public boolean readFloats( int targetId, float[] values ) {
		boolean ret = super.readFloats( targetId, values );
		
		if( !ret ) {
			// 10 carries the frame index
			if( targetId == 10 ) {
				int fi = (int) values[0];
				if( fi != frameIndex ) 
					setFrameIndex( fi );
				
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public void draw( Canvas2 canvas, Transform s, int n ) {
		// With no sheet nothing is drawn; otherwise the position comes from the first two
		// components of s.
		FrameSheet fs = (FrameSheet) controller.channelAt( 0 ).getCurve();
		if( fs != null ) {
			fs.drawFrame( canvas, texture, frameIndex,
									s.getComponent( 0 ),
									s.getComponent( 1 ) );
		}
	}
		
	@Override
	protected Box3 computeBounds( Box3 unused, Box3 result ) {
		FrameSheet fs = (FrameSheet) controller.channelAt( 0 ).getCurve();
		if( fs == null ) result = null;
		else {
			fs.applyFrame( frameIndex, ACTIVE_MARKER );
			// The Rect2D's left, top, width and height become a left, top, right, bottom box,
			// which is negated unless flag bits 4 are set.
			result.setRect( ACTIVE_MARKER.left,
											 ACTIVE_MARKER.top,
											 ACTIVE_MARKER.left+ACTIVE_MARKER.width,
											 ACTIVE_MARKER.top+ACTIVE_MARKER.height );
			if( !testFlags( 4, 4 ) ) {
				result.negate();
			}
		}
		
		return result;
	}
}
