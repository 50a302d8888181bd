/*
 * Draws and measures shapes packed into two short arrays. For a shape id, vertexData[id+1] gives
 * the start of its record, which is a count n followed by n four-short entries: an index into
 * indexData, a value handed unchanged to drawRegion and alignRect, an x and a y. Each index
 * selects a five-short entry in indexData after two header shorts, holding a style id and four
 * region values. drawGroup turns each entry into a drawRegion call with an atlas image, and
 * measureGroup unions the aligned rectangles of the same entries.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.Rect2D;
import com.nornetor.resource.ResourceBank;
import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.LayoutUtil;

public class ShapeGroup extends Shape {
	/**
	 * Scratch rectangle for measureGroup; every ShapeGroup instance writes into this same object.
	 */
	private static Rect2D  scratch = new Rect2D();
	
	private short[]  vertexData, indexData;
	
	public ShapeGroup( short[] vs, short[] is ) {
		this.vertexData = vs;
		this.indexData = is;
	}
	
	private int readOffset( int shapeId ) { 
		return vertexData[shapeId+1]; 
	}
	
	/**
	 * Maps an entry index to its start in indexData: five shorts per entry after two header
	 * shorts, so entry 3 starts at 17.
	 */
	private int stride( int vertId ) {
		return (vertId * 5) + 2;
	}

	public void drawGroup( Canvas2 canvas, ResourceBank atlas, int se, 
				                                        float originX, float originY ) {
		int so = readOffset( se );
		short n = vertexData[so+0];
		ImageData lastStyle = null;
		// sentinel that no style id matches, so the first style is always looked up
		int lastId = 0x23232323;

		for( int t=0, p=so+1; t<n; p+=4,t++ ) {
			int fi = stride( vertexData[p+0] );

			short id = indexData[fi+0];
			// Consecutive entries with the same style id reuse the image already looked up;
			// indexData[1] is the base added to the id to find the atlas entry.
			if( id != lastId ) {
				lastId = id;
				lastStyle = (ImageData) atlas.getEntryValue( indexData[1] + id );
			}

			canvas.drawRegion( lastStyle, 
					                    indexData[fi+1], 
					                    indexData[fi+2], 
					                    indexData[fi+3], 
					                    indexData[fi+4], 
					                    vertexData[p+1], 
																				originX + vertexData[p + 2],
																				originY + vertexData[p + 3], 
																				9 );
		}
	}
	
	public void measureGroup( int se, Rect2D u ) {
		int so = readOffset( se );
		short n = vertexData[so+0];
		
		for( int t=0, p=so+1; t<n; p+=4,t++ ) {
			int fi = stride( vertexData[p+0] );

			// Uses the same entry values and the constant 9 that drawGroup passes to drawRegion,
			// so the measured box follows the same placement.
			LayoutUtil.alignRect( vertexData[p + 2],
					                             vertexData[p + 3],
					                             indexData[fi + 3],
					                             indexData[fi + 4],
					                             9,
					                             vertexData[p + 1], scratch );
			
			// The first entry sets u outright, so its earlier contents don't count, and later
			// entries grow it. With n of zero, u is left untouched.
			if( t == 0 ) u.set( scratch.left, scratch.top, 
																							scratch.width, scratch.height );
			else {
				u.expandToSize( scratch.left, scratch.top, 
																		scratch.width, scratch.height );
			}
		}
	}	
}
